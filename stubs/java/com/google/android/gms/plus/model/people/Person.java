// Stand-in for the profile type of play-services-plus (not served): the getters the sign-in helper
// reads. The sign-in stand-in never produces a Person (nobody is signed in).
package com.google.android.gms.plus.model.people;

public interface Person {
    String getDisplayName();

    String getId();

    boolean hasCover();

    Cover getCover();

    boolean hasImage();

    Image getImage();

    interface Cover {
        boolean hasCoverPhoto();

        CoverPhoto getCoverPhoto();

        interface CoverPhoto {
            String getUrl();
        }
    }

    interface Image {
        String getUrl();
    }
}
