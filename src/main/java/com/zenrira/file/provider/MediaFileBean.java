/*
 * Mutable record for one file or media entry, holding path, tag metadata, the PY text fields,
 * thumbnail, collect state and play progress. It is filled in one of three ways: from a File
 * through setFile, from the current database row through getMediaFileBeanFromCursor, or by copy.
 * getContentValues turns it back into a row using the same column names as the cursor reader.
 * getContentValues leaves out id, and takes last_time from the file on disk. The copy constructor
 * copies references, so copies share the same Bitmap, byte array and File objects.
 */
package com.zenrira.file.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class MediaFileBean {

    /**
     * Read from the "id" column but never written by getContentValues.
     */
    private int id;
    private int fid;
    private String title;
    private String aritist;
    private String album;
    private String filepath;
    /**
     * Not stored in the database; both setFile and the cursor loader recompute it from
     * File.canWrite.
     */
    private boolean onlyRead;  //数据库绑定对应的，只读文件判断
    private int deviceType;
    private int mediaType;
    private String composer;
    private String genre;
    private int duration; //ms
    private int progress; //ms
    /**
     * Decoded from thumbImg when loaded from a cursor and never persisted; only thumbImg reaches
     * the "album_pic" column.
     */
    private Bitmap albumPic;
    private String titlePY;
    private String artistPY;
    private String albumPY;
    private byte[] thumbImg;
    private boolean isCollect;
    private String collectpath;
    private int filestate;
    /**
     * getContentValues ignores this field and writes the file's lastModified time instead.
     */
    private long lasttime;

    /**
     * Lazily created by getFile from filepath; a later setFilepath does not refresh a File that is
     * already cached.
     */
    private File file;

    /**
     * Held only in memory: no column reads or writes it, though the copy constructor carries it
     * over.
     */
    private boolean isSelected; //活动临时数据判断使用

    public MediaFileBean() {
        super();

    }

    /**
     * Shallow copy: albumPic, thumbImg and file are shared with the source, so recycling the
     * bitmap or changing the array affects both beans.
     */
    public MediaFileBean(MediaFileBean entity) {
        super();

        id = entity.id;
        fid = entity.fid;
        title = entity.title;
        aritist = entity.aritist;
        album = entity.album;
        filepath = entity.filepath;
        onlyRead = entity.onlyRead;
        deviceType = entity.deviceType;
        mediaType = entity.mediaType;
        composer = entity.composer;
        genre = entity.genre;
        duration = entity.duration;
        progress = entity.progress;
        albumPic = entity.albumPic;
        titlePY = entity.titlePY;
        artistPY = entity.artistPY;
        albumPY = entity.albumPY;
        thumbImg = entity.thumbImg;
        isCollect = entity.isCollect;
        collectpath = entity.collectpath;
        filestate = entity.filestate;
        lasttime = entity.lasttime;

        file = entity.file;
        isSelected = entity.isSelected;

    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getComposer() {
        return composer;
    }

    public void setComposer(String composer) {
        this.composer = composer;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public Bitmap getAlbumPic() {
        return albumPic;
    }

    public void setAlbumPic(Bitmap albumPic) {
        this.albumPic = albumPic;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public boolean isOnlyRead() {
        return onlyRead;
    }

    public void setOnlyRead(boolean onlyRead) {
        this.onlyRead = onlyRead;
    }

    public String getCollectpath() {
        return collectpath;
    }

    public void setCollectpath(String collectpath) {
        this.collectpath = collectpath;
    }

    public String getAritist() {
        return aritist;
    }

    public void setAritist(String aritist) {
        this.aritist = aritist;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isCollect() {
        return isCollect;
    }

    public void setCollect(boolean isCollect) {
        this.isCollect = isCollect;
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public long getLasttime() {
        return lasttime;
    }

    public void setLasttime(long lasttime) {
        this.lasttime = lasttime;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getTitlePY() {
        return titlePY;
    }

    public void setTitlePY(String titlePY) {
        this.titlePY = titlePY;
    }

    public String getArtistPY() {
        return artistPY;
    }

    public void setArtistPY(String artistPY) {
        this.artistPY = artistPY;
    }

    public String getAlbumPY() {
        return albumPY;
    }

    public void setAlbumPY(String albumPY) {
        this.albumPY = albumPY;
    }

    public byte[] getThumbImg() {
        return thumbImg;
    }

    public void setThumbImg(byte[] thumbImg) {
        this.thumbImg = thumbImg;
    }

    public int getFilestate() {
        return filestate;
    }

    public void setFilestate(int filestate) {
        this.filestate = filestate;
    }

    public File getFile() {

        // Creating the File from a null filepath throws NullPointerException, so filepath must be
        // set before the first call.
        if (file == null) {
            file = new File(filepath);
        }

        return file;
    }

    /**
     * A null file throws NullPointerException on the first use below.
     */
    public void setFile(File file) {
        this.file = file;

        // filepath and title are filled only when still null, so a bean loaded from the database
        // keeps its stored title. onlyRead and deviceType are always overwritten from the live
        // file.
        filepath = filepath == null ? file.getAbsolutePath() : filepath;
        onlyRead = !file.canWrite();
        title = title == null ? file.getName() : title;

        // Only an unclassified bean gets the coarse FOLDER or FILE code; an AUDIO, VIDEO or IMAGE
        // code already set stays.
        if (mediaType == MediaDef.FileType.NONE) {
            mediaType = file.isDirectory() ? MediaDef.FileType.FOLDER : MediaDef.FileType.FILE;
        }
        // Uses substring matching, so any file below a known root gets that root's code. This
        // replaces a device_type read from the database.
        deviceType = MediaDef.DeviceType.getDeviceType(file);
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * 从数据库读取信息，生成Bean
     *
     * @param cursor
     * @return 对应一行的数据库
     */
    public static MediaFileBean getMediaFileBeanFromCursor(Cursor cursor) {

        // Reads only the row the cursor is on and never moves the cursor. setFile is not called,
        // so file stays null until getFile is used.
        MediaFileBean bean = new MediaFileBean();

        bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
        bean.setFid(cursor.getInt(cursor.getColumnIndex("fid")));
        bean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        bean.setAritist(cursor.getString(cursor.getColumnIndex("artist")));
        bean.setAlbum(cursor.getString(cursor.getColumnIndex("album")));
        bean.setFilepath(cursor.getString(cursor.getColumnIndex("file_path")));
        bean.setDeviceType(cursor.getInt(cursor.getColumnIndex("device_type")));
        // file_type is read as a string and parsed, so text and integer storage both work. A NULL
        // value makes Integer.valueOf throw NumberFormatException.
        bean.setMediaType(Integer.valueOf(cursor.getString(cursor.getColumnIndex("file_type"))));
        bean.setComposer(cursor.getString(cursor.getColumnIndex("composer")));
        bean.setGenre(cursor.getString(cursor.getColumnIndex("genre")));
        bean.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
        bean.setProgress(cursor.getInt(cursor.getColumnIndex("play_progress")));
        bean.setArtistPY(cursor.getString(cursor.getColumnIndex("artist_py")));
        bean.setAlbumPY(cursor.getString(cursor.getColumnIndex("album_py")));
        bean.setTitlePY(cursor.getString(cursor.getColumnIndex("title_py")));
        bean.setThumbImg(cursor.getBlob(cursor.getColumnIndex("album_pic")));
        // A null blob gives a null bitmap, and bytes that cannot be decoded also give null.
        bean.setAlbumPic(bean.getThumbImg() == null ? null : BitmapFactory.decodeByteArray(bean.getThumbImg(), 0, bean.getThumbImg().length));
        // Only the stored value 1 counts as collected; 0, NULL or any other value gives false.
        bean.setCollect(cursor.getInt(cursor.getColumnIndex("collect")) == 1);
        bean.setCollectpath(cursor.getString(cursor.getColumnIndex("collect_path")));
        bean.setFilestate(cursor.getInt(cursor.getColumnIndex("file_state")));
        bean.setLasttime(cursor.getLong(cursor.getColumnIndex("last_time")));

        // Checked against the live file system: a missing file cannot be written, so it loads as
        // read-only. A null file_path throws here.
        bean.setOnlyRead(!new File(bean.getFilepath()).canWrite());

        return bean;
    }

    /**
     * 需要数据库存放的信息转换
     *
     * @param mfb
     * @return
     */
    public static ContentValues getContentValues(MediaFileBean mfb) {

        // No "id" entry is added, so an insert leaves the id to the database and an update keeps
        // the existing one.
        ContentValues cValue = new ContentValues();
        cValue.put("fid", mfb.getFid());
        cValue.put("title", mfb.getTitle());
        cValue.put("artist", mfb.getAritist());
        cValue.put("album", mfb.getAlbum());
        cValue.put("file_path", mfb.getFilepath());
        cValue.put("device_type", mfb.getDeviceType());
        cValue.put("file_type", mfb.getMediaType());
        cValue.put("composer", mfb.getComposer());
        cValue.put("genre", mfb.getGenre());
        cValue.put("duration", mfb.getDuration());
        cValue.put("play_progress", mfb.getProgress());
        cValue.put("artist_py", mfb.getArtistPY());
        cValue.put("album_py", mfb.getAlbumPY());
        cValue.put("title_py", mfb.getTitlePY());
        cValue.put("album_pic", mfb.getThumbImg());
        // The boolean goes into ContentValues as a Boolean, which the cursor reader above expects
        // back as 1 for true.
        cValue.put("collect", mfb.isCollect());
        cValue.put("collect_path", mfb.getCollectpath());
        cValue.put("file_state", mfb.getFilestate());
        // Taken from the file on disk, so a missing file stores 0 and the bean's own lasttime is
        // never used.
        cValue.put("last_time", new File(mfb.getFilepath()).lastModified());
        return cValue;
    }

}
