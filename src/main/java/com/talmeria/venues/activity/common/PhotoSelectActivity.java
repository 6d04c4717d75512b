/*
 * Obtains one photo from the camera or the system gallery, writes it into a timestamped file under
 * external storage, and returns that File to the caller in the RESULT_PHOTO_FILE extra. The static
 * factory methods set extras whose keys match the names on the @Parameter fields, and those fields
 * decide the mode, the title, cropping and the size limits. onCreate either launches a picker at
 * once or shows a two-button dialog. startCamera and startAlbum create tempPhotoFile before the
 * picker starts. onActivityResult copies, crops or downsizes into that same file and then
 * finishes. tempPhotoFile is the shared state through all of this, so it is saved and restored
 * across recreation of the activity.
 */
package com.talmeria.venues.activity.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talmeria.venues.R;
import com.talmeria.venues.activity.base.BaseActivity;
import com.talmeria.venues.activity.base.Parameter;
import com.talmeria.venues.common.utils.DialogUtil;
import com.talmeria.venues.common.utils.FileUtils;
import com.talmeria.venues.common.utils.ImageUtils;
import com.talmeria.venues.common.utils.NetUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class PhotoSelectActivity extends BaseActivity {
    /**
     * Appended by string concatenation to the external storage root path in createTempFile, so the
     * leading slash is required.
     */
    private static final String DEFAULT_PHOTO_DIRECTORY = "/talmeria/tmp";
    /**
     * The request codes tell the outcomes apart in onActivityResult; only a REQUEST_IMAGE_CROP
     * result skips resizeBitmap.
     */
    private static final int REQUEST_CAMERA = 0;
    private static final int REQUEST_ALBUM = 1;
    private static final int REQUEST_IMAGE_CROP = 2;

    /**
     * Intent参数，类型：boolean，当使用alubm方式时，是否调用系统自带的切图工具
     */
    public static final String KEY_CROP_FLAG = "crop_flag";
    /**
     * Intent参数，类型：int。是否需要更换标题
     */
    public static final String PHOTO_SELECT_DIALOG_TITLE = "photo_select_dialog_title";
    /**
     * 实际拍照选择的图片文件，返回格式为java.io.File
     *
     * @see BaseActivity#onActivityResult(int, int, android.content.Intent)
     */
    public static final String RESULT_PHOTO_FILE = "result_photo_file";
    /**
     * Intent参数，类型：boolean，是否先弹出ASK界面
     */
    public static final String GOTO_ASK = "SHOUD_GOTO_ASK";
    /**
     * 选择图片的方式，0直接弹出操作列表，1直接进入拍照模式，2从相册获取图片
     */
    public static final String PHOTO_SELECT_TYPE = "PHOTO_SELECT_TYPE";
    public static final int SHOW_DIALOG = 0x0001;
    public static final int SHOW_CAMERA = 0x0010;
    public static final int SHOW_ALBUM = 0x0100;
    /**
     * resizeBitmap returns true at once, leaving the file untouched, when the limit it gets equals
     * this value.
     */
    public static final int LIMIT_DEFAULT = 0;
    /**
     * 图片大小限制
     */
    public static final int LIMIT_SIZE = 0x0001;

    /**
     * 图片宽度限制
     */
    public static final int LIMIT_WIDTH = 0x0010;

    /**
     * 图片高度限制
     */
    public static final int LIMIT_HEIGHT = 0x0100;
    /**
     * With DEFAULT the dialog is shown; CAMERA and ALBUM make onCreate launch that picker directly
     * on first creation.
     */
    public static final int SELECT_TYPE_DEFAULT = 0;
    public static final int SELECT_TYPE_CAMERA = 1;
    public static final int SELECT_TYPE_ALBUM = 2;
    /**
     * 默认限制图片宽度
     */
    public static final int DEFAULT_WIDTH = 640;
    /**
     * 默认限制图片高度
     */
    public static final int DEFAULT_HEIGHT = 800;
    /**
     * 默认限制图片大小
     */
    public static final int DEFAULT_SIZE = 124;
    /**
     * When this extra is true, onCreate raises both size limits to 1024 instead of picking them by
     * network type.
     */
    public static final String INPUT_KEY_ARTICLE = "INPUT_KEY_ARTICLE";
    /**
     * Full-screen container around the dialog; hidden before a picker is launched from a button so
     * it does not sit behind the picker.
     */
    private View body;
    /**
     * Appended to the millisecond timestamp to form the temp file name.
     */
    private String suffix = ".jpg";
    /**
     * limit, imageHeight, imageWidth and imageSize are filled in onCreate and only passed on to
     * resizeBitmap.
     */
    private int limit = 0;
    private int imageHeight = 0;
    private int imageWidth = 0;
    private int imageSize = 0;
    /**
     * The file the camera, crop screen or gallery copy writes into, and the one returned; it must
     * survive recreation because the camera can outlive this activity instance.
     */
    private File tempPhotoFile;
    private DialogUtil dialogUtil = new DialogUtil();
    /**
     * When true, a successful result neither sets a result nor finishes; only askFromCamera sets
     * it.
     */
    @Parameter(name = GOTO_ASK)
    private boolean should_go2ask = false;
    /**
     * 当使用alubm方式时，是否调用系统自带的切图工具
     */
    @Parameter(name = KEY_CROP_FLAG)
    private boolean needCrop = false;
    /**
     * 是否需要更换标题
     */
    @Parameter(name = PHOTO_SELECT_DIALOG_TITLE)
    private int mTitle = R.string.photo_title;
    /**
     * Read only in onCreate, and only when savedInstanceState is null.
     */
    @Parameter(name = PHOTO_SELECT_TYPE)
    private int mSelectType = SELECT_TYPE_DEFAULT;
    /**
     * Set only by createArticlePhotoIntent.
     */
    @Parameter(name = INPUT_KEY_ARTICLE)
    private boolean isKeyArticle = false;

    /**
     * @Title: createCameraIntent
     * @Description: 创建一个选择相机类型的Intent
     */
    public static Intent createCameraIntent(Context context) {
        Intent intent = new Intent(context, PhotoSelectActivity.class);
        intent.putExtra(PhotoSelectActivity.PHOTO_SELECT_TYPE,
                PhotoSelectActivity.SELECT_TYPE_CAMERA);
        return intent;
    }

    /**
     * @Title: createAlbumIntent
     * @Description: 创建一个选择相册类型的Intent
     */
    public static Intent createAlbumIntent(Context context) {
        Intent intent = new Intent(context, PhotoSelectActivity.class);
        intent.putExtra(PhotoSelectActivity.PHOTO_SELECT_TYPE,
                PhotoSelectActivity.SELECT_TYPE_ALBUM);
        return intent;
    }

    /**
     * @Title: askFromCamera
     * @Description: 从ask拍照批阅
     */
    public static void askFromCamera(Activity activity, int request) {
        Intent intent = new Intent(activity, PhotoSelectActivity.class);
        intent.putExtra(PhotoSelectActivity.PHOTO_SELECT_TYPE,
                PhotoSelectActivity.SELECT_TYPE_CAMERA);
        // Makes onActivityResult leave the activity open after a successful capture instead of
        // returning the file.
        intent.putExtra(PhotoSelectActivity.GOTO_ASK, true);
        activity.startActivityForResult(intent, request);
    }

    /**
     * @Title: createPortraitIntent
     * @Description: 创建更换用户头像的Intent
     */
    public static Intent createPortraitIntent(Activity activity) {
        Intent intent = new Intent(activity, PhotoSelectActivity.class);
        // With cropping on, the album path asks the picker itself for a 1:1 crop, and the camera
        // path starts a separate crop screen afterwards.
        intent.putExtra(PhotoSelectActivity.KEY_CROP_FLAG, true);
        intent.putExtra(PhotoSelectActivity.PHOTO_SELECT_DIALOG_TITLE,
                R.string.change_user_portrait);
        return intent;
    }

    /**
     * @Title: createIntent
     * @Description: 创建
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, PhotoSelectActivity.class);
        return intent;
    }

    /**
     * @Title: createArticlePhotoIntent
     * @Description: 创建文章配图用的Intent
     */
    public static Intent createArticlePhotoIntent(Context context) {
        Intent intent = new Intent(context, PhotoSelectActivity.class);
        intent.putExtra(PhotoSelectActivity.INPUT_KEY_ARTICLE, true);
        return intent;
    }

    /**
     * Rebuilds tempPhotoFile from the saved path so a result that arrives after recreation still
     * finds the photo.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Matches the key written in onSaveInstanceState; absent when no file had been created
        // yet.
        String fileName = savedInstanceState.getString(RESULT_PHOTO_FILE);
        if (fileName != null) {
            tempPhotoFile = new File(fileName);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tempPhotoFile != null) {
            outState.putString(RESULT_PHOTO_FILE, tempPhotoFile.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        // A preset camera or album type launches its picker at once, unless the activity is being
        // recreated while that picker is still open. The layout below is still set up behind it.
        if (savedInstanceState == null && mSelectType == SELECT_TYPE_CAMERA) {
            startCamera();
        }

        if (savedInstanceState == null && mSelectType == SELECT_TYPE_ALBUM) {
            startAlbum();
        }
        TextView dialogTitle = (TextView) findViewById(R.id.dialog_title);
        dialogTitle.setText(mTitle);
        // LIMIT_SIZE is not set, so resizeBitmap never checks imageSize with these settings.
        limit = LIMIT_HEIGHT | LIMIT_WIDTH;
        imageSize = DEFAULT_SIZE;
        if (isKeyArticle) {
            imageWidth = 1024;
            imageHeight = 1024;
        } else {
            // A slower or absent connection gets the smaller 480x640 bound; Wi-Fi or 3G get
            // 800x1280.
            if (NetUtil.isWifiConnected() || NetUtil.is3GConnected()) {
                imageWidth = 800;
                imageHeight = 1280;
            } else {
                imageWidth = 480;
                imageHeight = 640;
            }
        }
        body = findViewById(R.id.body);
         // setResult(RESULT_CANCELED) runs on every touch, but the activity only finishes when the
         // touch lies outside dialog_body with its box grown by 20 px at top and bottom and shrunk
         // by 20 px at left and right; returning false otherwise lets the touch reach the buttons.
         body.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setResult(RESULT_CANCELED);
                View view = findViewById(R.id.dialog_body);
                if (view != null) {
                    float x = event.getX();
                    float y = event.getY();
                    if (!(y > view.getTop() - 20) || !(y < view.getBottom() + 20)
                            || !(x > view.getLeft() + 20)
                            || !(x < view.getRight() - 20)) {
                        finish();
                        return true;
                    }
                }
                return false;
            }
        });
        Button cameraBtn = (Button) findViewById(R.id.camera);
        cameraBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                body.setVisibility(View.GONE);
                startCamera();
            }
        });

        Button albumBtn = (Button) findViewById(R.id.album);
        albumBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                body.setVisibility(View.GONE);
                startAlbum();
            }
        });


    }

    private void startCamera() {
        // The file must exist before the camera starts, because the camera writes straight to the
        // Uri in EXTRA_OUTPUT; a null file means storage was unusable.
        tempPhotoFile = createTempFile();
        if (tempPhotoFile != null && tempPhotoFile.exists()) {
            Intent takePicIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePicIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(tempPhotoFile));
            takePicIntent
                    .putExtra("android.intent.extra.screenOrientation", 1);
            // Starting the camera throws when no app handles ACTION_IMAGE_CAPTURE; the user is
            // told and the activity closes.
            try {
                startActivityForResult(takePicIntent, REQUEST_CAMERA);
            } catch (Exception e) {
                DialogUtil.shortToast(R.string.error_start_camera);
                finish();
            }
        } else {
            DialogUtil.shortToast(R.string.sdcard_disable);
            finish();
        }
    }

    /**
     * @Title: startAlbum
     * @Description: 从系统的相册选取照片
     */
    private void startAlbum() {
        // The file is created even without cropping, because onActivityResult copies the picked
        // image into it.
        tempPhotoFile = createTempFile();
        if (tempPhotoFile != null && tempPhotoFile.exists()) {
            int request = REQUEST_ALBUM;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
            intent.setType("image/*");
            // The picker is asked to crop to a 1:1 480x480 image written to the temp file, and the
            // request code is changed so the result is not resized again.
            if (needCrop) {
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", 480);
                intent.putExtra("outputY", 480);
                intent.putExtra("crop", "true");
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(tempPhotoFile));
                intent.putExtra("return-data", false);
                request = REQUEST_IMAGE_CROP;
            }
            try {
                startActivityForResult(intent, request);
            } catch (Exception e) {
                DialogUtil.shortToast(R.string.error_start_album);
                finish();
            }
        } else {
            DialogUtil.shortToast(R.string.sd_card_unvailable);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancel, from the camera, the gallery or the crop screen, ends the activity with
        // RESULT_CANCELED.
        if (resultCode == Activity.RESULT_CANCELED) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            try {
                // The gallery returns a content Uri; its stream is copied into tempPhotoFile so
                // every later step works on a local file.
                if (requestCode == REQUEST_ALBUM) {
                    if (data != null) {
                        if (data.getData() != null) {
                            Uri selectedImage = data.getData();
                            InputStream is = null;
                            try {
                                is = getContentResolver().openInputStream(selectedImage);
                                if (is != null && tempPhotoFile.exists()) {
                                    FileUtils.copyStreamToFile(is, tempPhotoFile);
                                }
                            } catch (Exception e) {
                                // A failed copy still finishes with RESULT_OK, but with no data
                                // Intent, so the caller receives no RESULT_PHOTO_FILE.
                                setResult(Activity.RESULT_OK);
                                finish();
                                return;
                            } finally {
                                if (is != null) {
                                    is.close();
                                }
                            }
                        }
                    }
                }

                try {
                    // After a successful capture with cropping on, the photo is cropped in place,
                    // and this method runs again later with REQUEST_IMAGE_CROP.
                    if (requestCode == REQUEST_CAMERA
                            && resultCode == Activity.RESULT_OK
                            && tempPhotoFile != null && tempPhotoFile.exists()) {
                        Intent intent = getCropImageIntent(Uri.fromFile(tempPhotoFile));
                        if (needCrop) {
                            startActivityForResult(intent, REQUEST_IMAGE_CROP);
                            return;
                        }
                    }
                } catch (Exception e) {
                    // e.g. no crop screen on the device: reported by the outer catch as any other failure
                    throw e;
                }

                // 调整图片的宽和高
                if (requestCode != REQUEST_IMAGE_CROP) {
                    // Reached for camera photos without cropping and for gallery picks; the file
                    // is rewritten smaller and upright.
                    resizeBitmap(this, tempPhotoFile, limit, imageWidth, imageHeight, imageSize);
                }

                Intent resultData = new Intent();
                // File is Serializable, so it travels in the extra as an object; callers get no
                // extra when the file is missing.
                if (tempPhotoFile != null && tempPhotoFile.exists()) {
                    resultData.putExtra(RESULT_PHOTO_FILE, tempPhotoFile);
                }
                if (!should_go2ask) {
                    setResult(RESULT_OK, resultData);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                data = new Intent();
                setResult(RESULT_OK, data);
                finish();
            }

        }
    }

    /**
     * 新建用于存放照片的临时文件
     */
    public File createTempFile() {
        // The name is the current time in milliseconds; a second call in the same millisecond
        // returns the same existing file. The method returns null if the storage root is missing
        // or not a directory, the folder cannot be made, or creating the file fails.
        Date date = new Date();
        File path = Environment.getExternalStorageDirectory();
        File tempFile = null;
        if (path != null) {
            try {
                if (path.isDirectory()) {
                    File parentFile = new File(path + DEFAULT_PHOTO_DIRECTORY);
                    if (parentFile.exists() || parentFile.mkdirs()) {
                        String nameWithoutSuffix = date.getTime() + "";
                        tempFile = new File(parentFile, nameWithoutSuffix
                                + suffix);

                        if (tempFile.exists() || tempFile.createNewFile()) {
                            return tempFile;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Any existing file is deleted and recreated before the compressed bytes are written. The
     * method returns false without writing when the bitmap or file is null, the bitmap is
     * recycled, the file cannot be replaced, or the encoded bytes are empty.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, File file)
            throws IOException {
        boolean success = false;
        if (bitmap != null && file != null
                && (!file.exists() || file.delete()) && file.createNewFile()
                && !bitmap.isRecycled()) {
            byte[] data = ImageUtils.bitmap2Bytes(bitmap, 70);
            if (data != null && data.length > 0) {
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(data);
                fos.flush();
                fos.close();
                success = true;
            }

        }
        return success;
    }

    /**
     * @Title: getCropImageIntent
     * @Description: crop a photo and write it back over the same file
     */
    public Intent getCropImageIntent(Uri uri) {
        // The output Uri equals the input Uri, so the crop screen overwrites the captured photo
        // with a 1:1 110x110 image and returns nothing in the Intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 110);
        intent.putExtra("outputY", 110);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("return-data", false);
        return intent;
    }

    /**
     * 读取图片属性：旋转的角度
     *
     * @param path 图片绝对路径
     * @return degree旋转的角度
     */
    public static int readPictureDegree(String path) {
        // Only the three plain rotation tags map to a degree; normal, flipped or missing tags and
        // unreadable files all yield 0.
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            default:
                break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 对图片进行压缩，压缩大小进行备选，满足其中一条即可。
     *
     * @param activity
     * @param tempFile  对哪个临时文件进行压缩
     * @param limit     采用哪种限制方式，可以用“|”符号来选择多种方式进行限制
     * @param imgWidth  图片宽度（图片宽度上限），与参数Limit有关联
     * @param imgHeight 图片高度（图片高度上限），与参数Limit有关联
     * @param imgSize   图片大小上限，与参数Limit有关联
     * @see #LIMIT_SIZE #LIMIT_WIDTH #LIMIT_HEIGHT
     */
    public static boolean resizeBitmap(Activity activity, File tempFile, int limit, int imgWidth,
            int imgHeight, int imgSize) {
        // A zero limit means no limit at all, so the method reports success without reading the
        // file.
        if (limit == 0) {
            return true;
        }
        if (tempFile == null || !tempFile.exists()) {
            return false;
        }
        // The EXIF angle is read first because the decoded bitmap loses it, and it is needed both
        // to swap the sides and to rotate at the end.
        int degree = readPictureDegree(tempFile.getAbsolutePath());

        boolean isOK = false;
        Uri uri = Uri.fromFile(tempFile);
        if (uri == null || activity == null) {
            return isOK;
        }
        ContentResolver cr = activity.getContentResolver();
        ParcelFileDescriptor pfd = null;
        try {
            pfd = cr.openFileDescriptor(uri, "r");
            // 比例=图片原始宽度/限制的宽度
            float percentOfReslution = 1.0f;
            // 比例=图片原始高度/限制的高度
            float percentOfHeight = 1.0f;
            BitmapFactory.Options sBitmapOptionsCache = new BitmapFactory.Options();
            sBitmapOptionsCache.inPreferredConfig = Bitmap.Config.ARGB_8888;
            sBitmapOptionsCache.inDither = false;
            // This first decode fills in only outWidth and outHeight and allocates no pixels.
            sBitmapOptionsCache.inJustDecodeBounds = true;
            // 第一次Decode，用来获取图片大小
            BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null,
                    sBitmapOptionsCache);
            // 从options中获取图片的原始大小
            int rawWidth = sBitmapOptionsCache.outWidth;
            int rawHeight = sBitmapOptionsCache.outHeight;
            // 修正图片的高宽比
            if (degree == 90 || degree == 270 || degree == 0) {
                if (rawWidth > rawHeight) {
                    int temp = rawWidth;
                    rawWidth = rawHeight;
                    rawHeight = temp;
                }
            }
            // Each ratio is clamped to at least 1, so a small image is never enlarged.
            if ((limit & LIMIT_WIDTH) == LIMIT_WIDTH && imgWidth > 0) {
                percentOfReslution = rawWidth * 1f / imgWidth;
                if (percentOfReslution < 1f)
                    percentOfReslution = 1f;
            }

            if ((limit & LIMIT_HEIGHT) == LIMIT_HEIGHT && imgHeight > 0) {
                percentOfHeight = rawHeight * 1f / imgHeight;
                if (percentOfHeight < 1f)
                    percentOfHeight = 1f;
            }
            // 放大倍数
            float sacale = percentOfReslution > percentOfHeight ? percentOfReslution
                    : percentOfHeight;
            // Squaring gives an area ratio. In the size branch that value is squared again, and
            // the final square root undoes only the first squaring.
            sacale *= sacale;
            if ((limit & LIMIT_SIZE) == LIMIT_SIZE && imgSize > 0) {
                float percentOfSize = sacale * sacale;
                InputStream is = new FileInputStream(tempFile);
                // For a local file, available() returns the remaining byte count, used here as the
                // file size in KB.
                int sizeKb = is.available() / 1024;
                is.close();
                // 按比例缩小后仍超过大小上限时，按文件大小重新计算
                if (sizeKb / percentOfSize > imgSize) {
                    sacale = sizeKb * 1f / imgSize;
                }
            }
            sacale = (float) Math.sqrt(sacale);
            // Rounding up makes the sampled image fit within the limits rather than overshoot;
            // values of 1 or below mean full size.
            int inSampleSize = (int) Math.ceil(sacale);
            if (inSampleSize <= 1)
                inSampleSize = 1;
            sBitmapOptionsCache.inSampleSize = inSampleSize;
            sBitmapOptionsCache.inJustDecodeBounds = false;

            Bitmap b = BitmapFactory.decodeFileDescriptor(
                    pfd.getFileDescriptor(), null, sBitmapOptionsCache);
            if (b != null) {
                // Scaling to the decoder's own output size keeps the dimensions; the original is
                // recycled only when a new bitmap was returned.
                Bitmap result = Bitmap.createScaledBitmap(b,
                        sBitmapOptionsCache.outWidth,
                        sBitmapOptionsCache.outHeight, true);
                if (result != b)
                    b.recycle();// 废弃原图
                pfd.close(); // 关闭句柄
                // The pixels are turned by the EXIF angle so the rewritten file displays upright
                // without relying on the tag.
                if (degree != 0) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(degree);
                    // 旋转图片
                    int width = result.getWidth();
                    int height = result.getHeight();
                    result = Bitmap.createBitmap(result, 0, 0, width, height,
                            matrix, true);
                }
                // The processed bitmap replaces the original contents of the same temp file.
                isOK = saveBitmapToFile(result, tempFile); // 覆盖原图
            }
        } catch (IOException e) {
            isOK = false;
        } catch (OutOfMemoryError e) {
            isOK = false;
        }
        // Closes the descriptor on every path, including a null decode and the exception paths.
        if (pfd != null) {
            try {
                pfd.close();
            } catch (IOException e) {
                isOK = false;
            }
        }
        return isOK;
    }

}
