/*
 * Callback that receives a YunPhotoBean once it has been selected.
 */
package com.renmenix.easyringv3.callback;

import com.renmenix.easyringv3.bean.YunPhotoBean;

public interface PhotoListener {
    void onPhotoSelected(YunPhotoBean yunPhotoBean);
}
