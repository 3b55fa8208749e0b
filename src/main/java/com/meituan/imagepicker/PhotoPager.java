/*
 * Builds the Intent that opens PhotoPagerActivity: setters chain into one Bundle under the keys
 * "photos" and "current_item", and createIntent attaches it.
 */
package com.meituan.imagepicker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class PhotoPager {

    public static PhotoPagerBuilder newBuilder() {
        return new PhotoPagerBuilder();
    }

    public static class PhotoPagerBuilder {

        private Bundle extras = new Bundle();
        /**
         * One Intent per builder, so repeated createIntent calls return the same object with the
         * current extras merged in.
         */
        private Intent intent = new Intent();

        public Intent createIntent(Context context) {
            intent.setClass(context, PhotoPagerActivity.class);
            intent.putExtras(extras);
            return intent;
        }

        public PhotoPagerBuilder setPhotos(ArrayList<String> photos) {
            extras.putStringArrayList("photos", photos);
            return this;
        }

        public PhotoPagerBuilder setCurrentItem(int current) {
            extras.putInt("current_item", current);
            return this;
        }

    }
}
