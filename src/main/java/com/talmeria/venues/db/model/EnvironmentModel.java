/*
 * Table class for a host string with an auto-increment id, created and versioned at annotated
 * version 1 through TableSchema.
 */
package com.talmeria.venues.db.model;

import com.talmeria.venues.db.core.DatabaseCreator;
import com.talmeria.venues.db.core.TableSchema;

/**
 * 手动选择的环境模型
 *
 */
@DatabaseCreator.Version(1)
public class EnvironmentModel extends TableSchema {
    @DatabaseCreator.PrimaryKey(autoIncrement = true)
    @DatabaseCreator.Default(longValue = 0L)
    public long id;
    public String host;

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && o instanceof EnvironmentModel) {
            EnvironmentModel that = (EnvironmentModel) o;
            result = true;
            // Only id is compared, so two unsaved models with id 0 are equal whatever their hosts.
            result &= that.id == (id);
        }
        return result;
    }


    /**
     * DatabaseManager creates instances with newInstance, which needs this constructor.
     */
    public EnvironmentModel() {
        super();
    }

    public EnvironmentModel(String host) {
        this.host = host;
    }
}
