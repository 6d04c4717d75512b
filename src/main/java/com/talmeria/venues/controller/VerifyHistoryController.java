/*
 * Eagerly created singleton that passes verify history reads and writes to a
 * VerifyHistoryDataManager from createDataManager, adding no logic of its own.
 */
package com.talmeria.venues.controller;

import com.talmeria.venues.cotents.VerifyHistoryDataManager;
import com.talmeria.venues.cotents.table.user.VerifyHistoryItem;

import java.util.List;

public class VerifyHistoryController extends BaseBizModule {
    private VerifyHistoryDataManager mVerifyHistoryDataManager;
    private static VerifyHistoryController sInstance = new VerifyHistoryController();

    private VerifyHistoryController() {
        super();
        mVerifyHistoryDataManager = createDataManager(VerifyHistoryDataManager.class);
    }

    public static VerifyHistoryController getInstance() {
        return sInstance;
    }


    /**
     * 保存or更新验票记录
     *
     * @param verifyHistoryItem
     */
    public void saveOrUpdateVerifyHistory(VerifyHistoryItem verifyHistoryItem) {
        // Hands one record to saveVerifyHistory; whether it is inserted or updated is decided by
        // that manager.
        mVerifyHistoryDataManager.saveVerifyHistory(verifyHistoryItem);
    }

    /**
     * 保存验证记录列表
     *
     * @param verifyHistoryItems
     */
    public void saveVerifyHistoryList(List<VerifyHistoryItem> verifyHistoryItems) {
        mVerifyHistoryDataManager.saveVerifyHistoryList(verifyHistoryItems);
    }

    /**
     * 查询验证记录列表
     *
     * @param sn
     * @param ln
     * @return
     */
    public List<VerifyHistoryItem> getVerifyHistoryListLimit(int sn, int ln) {
        // sn and ln go to the data manager unchanged, so paging follows its rules.
        return mVerifyHistoryDataManager.getVerifyHistoryListLimit(sn, ln);
    }


}
