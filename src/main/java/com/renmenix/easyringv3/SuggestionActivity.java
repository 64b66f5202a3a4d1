/*
 * Feedback screen that shows the signed-in user and collects up to three photo thumbnails. The
 * photo button fixes a target file, then opens the gallery picker as request 11. The picked image
 * goes to a crop activity that writes a 300×300 square into that file through the FileProvider, as
 * request 12. The result is decoded into the next thumbnail view. createPhotoFile must set
 * photoPath and photoFile before pickImage or cropImage runs.
 */
package com.renmenix.easyringv3;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.util.InputValidator;
import com.renmenix.easyringv3.util.ToastUtil;

import java.io.File;
import java.util.Date;

public class SuggestionActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView photoButton;

    private ImageView photo1View;
    private ImageView photo2View;
    private ImageView photo3View;

    private TextView titleView;
    private TextView userText;

    /**
     * "00" marks that no target file has been chosen yet.
     */
    private String photoPath = "00";
    private File photoFile;
    private int cropSize = 300;

    /**
     * Counts crop results received and picks the thumbnail slot. It rises even when decoding
     * fails.
     */
    int photoCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);

        initViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        // A cancelled pick or crop is dropped; only RESULT_OK goes on to the request handling below.
        if(resultCode != RESULT_OK){
            return;
        }

        switch (requestCode) {
            case 11:
                // A pick with no data URI is ignored.
                if(intent!=null && intent.getData()!=null) {

                    Uri uri = intent.getData();
                    cropImage(uri);
                }
                break;

            case 12:
                // The image is read back from photoPath, not from the result intent. inSampleSize
                // 2 halves each side, so a 300×300 crop decodes to 150×150. Results 1 and 2 fill
                // the first two views, and the third and every later result replace the third
                // view.
                photoCount++;
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    Bitmap avatar = BitmapFactory.decodeFile(photoPath, options);
                    if (avatar != null) {
                        if (photoCount==1) {
                            photo1View.setImageBitmap(avatar);
                        }
                        else if (photoCount==2) {
                            photo2View.setImageBitmap(avatar);
                        }
                        else {
                            photo3View.setImageBitmap(avatar);
                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // createPhotoFile runs first because both pickImage and the crop step build content
            // URIs from photoFile.
            case R.id.iv_get_photo:
                createPhotoFile();
                pickImage();
                break;
            default:
                break;
        }
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView)findViewById(R.id.tv_title);
        titleView.setText(R.string.feedback);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        photoButton = (ImageView) findViewById(R.id.iv_get_photo);
        photo1View = (ImageView) findViewById(R.id.iv_1);
        photo2View = (ImageView) findViewById(R.id.iv_2);
        photo3View = (ImageView) findViewById(R.id.iv_3);
        userText = (TextView) findViewById(R.id.tv_user);

        photoButton.setOnClickListener(this);


        // The phone stored by the splash login check wins over the decoded name. If both are
        // empty, the label keeps its layout text.
        if(!TextUtils.isEmpty(CommUtil.cachedString)) {
            userText.setText(CommUtil.cachedString);
        }
        else if (!TextUtils.isEmpty(CommUtil.pendingString)){
            userText.setText(CommUtil.pendingString);
        }
    }

    public void cropImage(Uri uri){
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // The output URI is set both as the output extra and as clip data with the read and write
        // grant flags, so the crop activity is allowed to write photoFile.
        Uri outputUri = androidx.core.content.FileProvider.getUriForFile(this, "com.renmenix.easyringv3.fileprovider", photoFile);
        intent.putExtra("output", outputUri);
        intent.setClipData(ClipData.newRawUri("output", outputUri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX",cropSize);
        intent.putExtra("outputY",cropSize);
        startActivityForResult(intent, 12);
    }

    public void createPhotoFile(){
        // The path is fixed on the first call, so every later crop overwrites the same file.
        if (photoPath.equals("00")) {

            // 选择当前的时间作为拍照图片功能
            Date d = new Date();
            long time = d.getTime();

            // 指定了我们拍照后要保存的文件夹
            File file = null;
            String floderPath = "";
            // Without external storage the folder part stays empty, so time 1000 gives just
            // 1000user_head_photo.jpg. mkdir creates only the ICare folder itself.
            if (InputValidator.hasSdCard()) {
                floderPath = Environment.getExternalStorageDirectory() + File.separator + "ICare" + File.separator;
                file = new File(floderPath);
                if (!file.exists()) {
                    file.mkdir();
                }
            }
            photoPath = floderPath + time + "user_head_photo.jpg";
            photoFile = new File(photoPath);

        }

    }

    public void pickImage(){
        //选择图片返回
        Intent intent = new Intent(Intent.ACTION_PICK);
        // The picker searches external image storage. Its result comes back as request 11.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
        intent.putExtra("output", androidx.core.content.FileProvider.getUriForFile(this, "com.renmenix.easyringv3.fileprovider", photoFile));
        startActivityForResult(intent, 11);
    }
}
