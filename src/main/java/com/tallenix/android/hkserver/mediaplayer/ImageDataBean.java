/*
 * Image FileDataBean that adds nothing; the constructor only forwards the type and file.
 */
package com.tallenix.android.hkserver.mediaplayer;

import java.io.File;

public class ImageDataBean extends FileDataBean {
    ImageDataBean(MPModeData.FileType type,File file){
        super(type,file);
    }
}
