/*
 * Wraps ContentResolver calls against the file content provider; each URI is PROVIDER_URI plus a
 * path that DBData picks from a media type, or a literal path such as "collect/", "dcollect/",
 * "addcollect/", "music/" or "storage/". Query methods turn each cursor row into a MediaFileBean
 * through getMediaFileBeanFromCursor and close the cursor in finally. Collect and delete methods
 * change provider rows first and then queue the matching disk work on a FileOperateThread, with
 * code 0 on the delete paths and 1 on the collect path. Collect outcomes go to the listener set
 * through setMediaOperationListener.
 */
package com.zenrira.file.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.zenrira.file.debug.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProviderHelp {

    private static final String TAG = "ProviderHelp";

    public static final String PROVIDER_URI = "content://com.zenrira.file.provider/";
    public final String FILEPROVIDER_AUTHORITY = "com.zenrira.file.provider";
    public static final String PATH_FLASH = "/mnt/internal_sd";
    public static final String PATH_SD1 = "/mnt/external_sd0";
    public static final String PATH_SD3 = "/mnt/external_sd1";
    public static final String PATH_SD2 = "/mnt/ext_sdcard2";
    public static final String PATH_USB1 = "/mnt/udisk4";
    public static final String PATH_USB2 = "/mnt/usb_storage1";
    /**
     * The free space on this path is compared with the source file length before a collected file
     * is copied.
     */
    public static final String LOCA_LPATH = "/mnt/sdcard";
    public static final String USB_PATH2 = "/mnt/udisk2";
    public static final String USB_PATH1 = "/mnt/udisk3";

    private Context mContext;
    private ContentResolver mResolver;
    /**
     * Lazily replaced by getFileOperateThread whenever the previous thread has finished.
     */
    private FileOperateThread mFileOperateThread = null;
    private static ProviderHelp sProviderHelp;


    /**
     * Reuses the current worker while it is alive, or else builds a new one, and tells it through
     * setOldState which case applies; for example, a second queue call made while the first job
     * still runs gets the same thread with true.
     */
    private FileOperateThread getFileOperateThread() {
        boolean bOld = mFileOperateThread != null && mFileOperateThread.isAlive();
        if (!bOld) {
            mFileOperateThread = new FileOperateThread();
        }
        mFileOperateThread.setOldState(bOld);
        return mFileOperateThread;
    }

    /**
     * Lazy and unsynchronized, so the first Context passed is kept and the Context given on any
     * later call is ignored.
     */
    public static ProviderHelp getInstance(Context context) {
        if (sProviderHelp == null) {
            sProviderHelp = new ProviderHelp(context);
        }
        return sProviderHelp;
    }

    public ProviderHelp(Context context) {
        mContext = context;
        mResolver = mContext.getContentResolver();
    }

    private ProviderCommon.MediaOperationCallBack mMediaOperationCallBack = null;

    public void setMediaOperationListener (
            ProviderCommon.MediaOperationCallBack
                    mediaOperationCallBack) {
        mMediaOperationCallBack = mediaOperationCallBack;
    }


    /**
     * Sets collect = 1 on the row with this id in the update table for mfType; the int id is bound
     * as a string argument, and the result is true only when at least one row changed.
     */
    public boolean setMediaCollect(int mfType,int id){
        String updateTable = DBData.getUpdateURI(mfType);
        ContentValues cValues = new ContentValues();
        cValues.put(ProviderCommon.FIELD_COLLECT,1);
        if (mResolver.update(Uri.parse(PROVIDER_URI+updateTable),cValues,ProviderCommon.FIELD_ID+"=?", new String[]{id+""}) > 0){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Removes the row with this id from the delete table for mfType; true only when the provider
     * reports at least one deleted row.
     */
    public boolean mediaDel(String dPath, int mfType,int id){
        String deleteTable = DBData.getdeleteURI(mfType);
        if (mResolver.delete(Uri.parse(PROVIDER_URI+deleteTable), ProviderCommon.FIELD_ID+"=?", new String[]{id+""}) > 0){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Deletes every row whose file_path equals the bean's path in the table for its media type;
     * the row count is not checked, so the result is true whatever it is.
     */
    public boolean deleteFiles(MediaFileBean mfb){
        String deleteTable = DBData.getdeleteURI(mfb.getMediaType());
        mResolver.delete(Uri.parse(PROVIDER_URI+deleteTable), ProviderCommon.FIELD_FILE_PATH+"=?", new String[]{mfb.getFilepath()});
        return true;
    }

    /**
     * Inserts all of the bean's columns into the add table for its media type; the insert result
     * is not checked.
     */
    public boolean addFiles(MediaFileBean mfb){
        ContentValues cValue = MediaFileBean.getContentValues(mfb);
        mResolver.insert(Uri.parse(PROVIDER_URI+DBData.getaddURI(mfb.getMediaType())), cValue);
        return true;
    }

    /**
     * Builds a comma-joined run of SQL placeholders, for example count 3 gives "?,?,?" and count 0
     * gives an empty string.
     */
    private static String inPlaceholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    /**
     * Splits idStr on commas and the whitespace around them after trimming, so " 4, 7 ,9" becomes
     * ["4","7","9"] and the selection "id in ( ?,?,? ) ". An empty idStr splits to one empty
     * string, which is bound to a single placeholder.
     */
    public boolean delBatch(int mfType, String idStr ){
        String ptable = DBData.getTableDeleteURIByType(mfType);
        String[] ids = idStr.trim().split("\\s*,\\s*");
        mResolver.delete(Uri.parse(PROVIDER_URI+ptable), ProviderCommon.FIELD_ID +" in ( " + inPlaceholders(ids.length) + " ) ", ids);
        return true;
    }

    /**
     * Deletes only the file on disk through FileHelp and leaves the provider row alone; a null
     * bean or null path gives false.
     */
    private boolean delSingleMediaFile(MediaFileBean mfb, int mfType) {
        boolean res = false;
        if (mfb!=null&&mfb.getFilepath()!=null){
            res = FileHelp.deleteFile(new File(mfb.getFilepath()));
        }else{
            res = false;
        }
        return res;
    }

    /**
     * Deletes each bean's file from disk, then removes the rows of only the beans whose file was
     * deleted in one "id in" delete, and returns the comma-joined list positions of those beans.
     * For example, with ids 5, 6 and 9 where the second file fails, the ids "5,9" are deleted and
     * "0,2" is returned; a null list or no successful file delete returns "".
     */
    public String batchDeleteMediaFile( List<MediaFileBean> mfbList,int mfType) {
        String successStr = "";
        String successIndex = "";
        MediaFileBean m ;
        String ptable = DBData.getTableDeleteURIByType(mfType);
        if (mfbList!=null){
            for (int i=0;i<mfbList.size();i++){
                m = new MediaFileBean();
                m = mfbList.get(i);
                if (delSingleMediaFile(m,mfType)) {
                    successStr+= (m.getId()+",");
                    successIndex+= (i+",");
                }
            }
            if(successStr.length()>0){
                // Drops the trailing comma left by the loop so that the split produces no empty
                // id.
                successStr = successStr.substring(0,successStr.lastIndexOf(","));
                Log.d (TAG,"batchDeleteMediaFile deldb isStr: "+successStr);
            }else{
                return "";
            }
            if(successStr.length()>0){
                String[] successIds = successStr.split(",");
                mResolver.delete(Uri.parse(PROVIDER_URI+ptable), ProviderCommon.FIELD_ID +" in ( " + inPlaceholders(successIds.length) + " ) ", successIds);
                if(successIndex.length()>0){
                    successIndex = successIndex.substring(0,successIndex.lastIndexOf(","));
                }else{
                    return "";
                }

            }else{
                return "";
            }

        }else{
            return "";
        }
        return successIndex;
    }

    /**
     * Overwrites the matching rows with every column the bean maps to, not just changed fields;
     * true only when at least one row was updated.
     */
    private boolean updateMediaFile(MediaFileBean mfb, String updateUri, String where, String[] selectionArgs) {
        ContentValues values = MediaFileBean.getContentValues(mfb);
        if (mResolver.update(
                Uri.parse(PROVIDER_URI+updateUri),
                values, where, selectionArgs
        )
                > 0) {
            return true;
        }
        return false;
    }

    /**
     * A null bean returns false before any provider call; otherwise the update path comes from the
     * bean's media type.
     */
    public boolean updateMediaFile(MediaFileBean mfb, String where, String[] selectionArgs ) {
        if (mfb == null) {
            return false;
        }
        return updateMediaFile(mfb, DBData.getUpdateURI(mfb.getMediaType()),
                where, selectionArgs);
    }

    //老文件更新为新文件
    public boolean updateFile(MediaFileBean oldFileBean, MediaFileBean newFileBean){
        // Rows are matched by the old bean's file_path and in the old bean's table, and are then
        // overwritten with all of the new bean's columns; the result is always true.
        String uri = DBData.getUpdateURI(oldFileBean.getMediaType());

        ContentValues values = MediaFileBean.getContentValues(newFileBean);
        mResolver.update(Uri.parse(PROVIDER_URI+uri), values, "file_path=?", new String[]{oldFileBean.getFilepath()});

        return true;
    }


    private void insertMediaFile(MediaFileBean mfb, String adduri) {
        Log.d(TAG, "insertMediaFile adduri = " + adduri);
        mResolver.insert(Uri.parse(PROVIDER_URI+adduri), MediaFileBean.getContentValues(mfb));
    }

    /**
     * Device type 10 rows belong to the collect table, as in getMediaListByType, so they are
     * removed through "dcollect/" and others through their type's delete path; the row goes first,
     * and the bean is then queued with code 0 for the file work.
     */
    public void deleteMediaFile(MediaFileBean mfb) {
        Log.d(TAG, "deleteMediaFile by single ===");
        String dURI = mfb.getDeviceType() == 10 ? "dcollect/" : DBData.getdeleteURI(mfb.getMediaType());
        mResolver.delete(Uri.parse(PROVIDER_URI+dURI),ProviderCommon.FIELD_ID +"=?", new String[]{""+mfb.getId()});
        getFileOperateThread().addToOperateList(0, mfb);

    }

    /**
     * Same routing as the single-bean version, but one provider delete per bean and then one queue
     * call carrying the whole list.
     */
    public void deleteMediaFile(List<MediaFileBean> mList) {
        for (MediaFileBean mfb : mList) {
            String dURI = mfb.getDeviceType() == 10 ? "dcollect/" : DBData.getdeleteURI(mfb.getMediaType());
            mResolver.delete(Uri.parse(PROVIDER_URI+dURI),ProviderCommon.FIELD_ID +"=?", new String[]{""+mfb.getId()});
        }
        getFileOperateThread().addToOperateList(0, mList);
    }

    /**
     * Returns collect-table rows with the most recent last_time first and title breaking ties; on
     * no rows or any exception the list is empty, never null.
     */
    public List<MediaFileBean> loadCollectList() {
        List<MediaFileBean> mediaFileBeanList = new ArrayList<>();
        String queryTable = "collect/";
        Cursor cursor = null;
        try {
            ContentResolver mResolver = mContext.getContentResolver();
            cursor = mResolver.query(Uri.parse(PROVIDER_URI+queryTable), null, null, null, ProviderCommon.FIELD_LAST_TIME  + " desc,"+ProviderCommon.FIELD_TITLE + " asc");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    mediaFileBeanList.add(MediaFileBean.getMediaFileBeanFromCursor(cursor));
                } while (cursor.moveToNext());
            } else {
                DebugLog.e(TAG, "收藏表中没有数据！");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return mediaFileBeanList;
    }



    /**
     * For a collect-table row (isFromCollect), file_path holds the copy and collect_path the
     * source; for a source bean it is the reverse, matching how collectMediaFile fills both beans.
     * A copy path that differs from the source is queued for deletion with code 0; when both are
     * equal, as for device type 8, no file is removed.
     */
    public void cancelCollectMediaFile(boolean isFromCollect, MediaFileBean mfb) {
        String srcFilePath = isFromCollect ? mfb.getCollectpath():mfb.getFilepath();
        String collectFilePath = isFromCollect ? mfb.getFilepath() : mfb.getCollectpath();

        if (collectFilePath!=null && !collectFilePath.equals(srcFilePath)){
            //需要删除复制文件
            MediaFileBean deleteMediaBean = new MediaFileBean();
            deleteMediaBean.setFilepath(collectFilePath);
            getFileOperateThread().addToOperateList(0, deleteMediaBean);
        }

        // remove from collection table
        String cancelCollectURI = "dcollect/";
        // Removes every collect row keyed by the source path, including any duplicates.
        mResolver.delete(Uri.parse(PROVIDER_URI+cancelCollectURI), "collect_path=?",
                new String[]{srcFilePath});

        mfb.setCollect(false);

        if(!isFromCollect){
            // Only the source bean carries the copy path, so only it is reset; a collect-table
            // bean keeps its paths.
            mfb.setCollectpath("");
        }
    }

    /**
     * Works on a copy so that the caller's bean changes only on success. For device types other
     * than 8, the copy target keeps the file name, including its leading slash, under the
     * collection folder; for example "/mnt/udisk3/a/song.mp3" becomes
     * "/mnt/sdcard/MediaCollect/Audio/song.mp3" with collect_path "/mnt/udisk3/a/song.mp3".
     */
    public void collectMediaFile(MediaFileBean mediaFileBean) {
        MediaFileBean collectFileBean = new MediaFileBean(mediaFileBean);
        String filePath = collectFileBean.getFilepath();

        if(collectFileBean.getDeviceType() != 8) {
            collectFileBean.setCollectpath(filePath);
            collectFileBean.setFilepath("/mnt/sdcard/MediaCollect/Audio" + filePath.substring(filePath.lastIndexOf("/")));
        }else{
            collectFileBean.setCollectpath(filePath);
        }

        //清除重复收藏路径
        mResolver.delete(Uri.parse(PROVIDER_URI+"dcollect/"), "collect_path=?",
                new String[]{collectFileBean.getCollectpath()});

        // The copy goes ahead only when the free space on LOCA_LPATH is strictly greater than the
        // source length; otherwise nothing is inserted, the caller's bean is left unchanged and
        // STATE_SPACE_INSUFFICIENT is reported. On success, the row is inserted and listeners are
        // notified before the copy is queued with code 1, so they see the collected state before
        // the copy has run.
        if(collectFileBean.getDeviceType() != 8) {
            // copy file to collection dir
            // copy music
            if (FileHelp.getAvailaleSize(LOCA_LPATH) > new File(filePath).length()) {
                insertMediaFile(collectFileBean, "addcollect/");
                mediaFileBean.setCollectpath(collectFileBean.getFilepath());
                mediaFileBean.setCollect(true);
                noticeFileCollectionState(collectFileBean,ProviderCommon.FileState.STATE_FILE_COLLECT);
                // 处理要收藏的文件
                getFileOperateThread().addToOperateList(1, collectFileBean);
            } else {

                noticeFileCollectionState(collectFileBean,ProviderCommon.FileState.STATE_SPACE_INSUFFICIENT);
            }
        } else {
            // 本机文件不复制
            insertMediaFile(collectFileBean, "addcollect/");
            mediaFileBean.setCollectpath(collectFileBean.getFilepath());
            mediaFileBean.setCollect(true);
            noticeFileCollectionState(collectFileBean,ProviderCommon.FileState.STATE_FILE_COLLECT);
        }
    }

    /**
     * With no listener registered, the state is only logged and dropped.
     */
    private void noticeFileCollectionState(MediaFileBean mfb, int state) {
        if (mMediaOperationCallBack != null) {
            mMediaOperationCallBack.mediaCollectState(mfb, state);
        } else {
            Log.e(TAG, "noticeFileCollectionState() mediaOperationCallBack is null ");
        }
    }

    //选择方式、关键字等为？通配
    public  ArrayList<MediaFileBean> getMediaList(String tableName,String selection, String[] selectionArgs, String order) {
        // tableName must be a full URI string, not a bare table path. A row-read exception is
        // caught, so the result can be empty or hold the rows read before the failure, but it is
        // never null.
        Cursor cursor=null;
        ArrayList<MediaFileBean> musicList= null;
        try {
            musicList = new ArrayList<MediaFileBean>();
            ContentResolver mResolver = mContext.getContentResolver();
            DebugLog.e(TAG, "getMediaList tableName: "+tableName);
            cursor = mResolver.query(Uri.parse(tableName), null, selection, selectionArgs, order);
            if (cursor!=null&&cursor.moveToFirst()){
                do {
                    musicList.add(MediaFileBean.getMediaFileBeanFromCursor(cursor));
                } while (cursor.moveToNext());
            }
            if (musicList.size() == 0){
                for (String str : selectionArgs) {
                    DebugLog.e(TAG,"数据库中没有记录 selection: "+selection+" value: "+str);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally{
            if (cursor!=null&&!cursor.isClosed()){
                cursor.close();
            }
        }
        return musicList;
    }

    /**
     * Music rows are sorted by title, and when bContainCollect is set, collect rows matching the
     * same selection plus file_type = "3" are appended with their own title sort, so the result is
     * two sorted runs. For example, "album=?" with ["X"] becomes "album=? and file_type=?" with
     * ["X","3"].
     */
    public  ArrayList<MediaFileBean> getMusicList(String selection, String[] selectionArgs,boolean bContainCollect) {
        ArrayList<MediaFileBean> musicList=getMediaList(PROVIDER_URI+"music/",selection,selectionArgs,ProviderCommon.FIELD_TITLE + " asc");
        if(bContainCollect){
            String tableCollect=PROVIDER_URI+"collect/";
            String selectionCollect=selection+" and "+ProviderCommon.FIELD_FILE_TYPE +"=?";
            String[] selectionArgsCollect=new String[selectionArgs.length+1];
            for (int i = 0; i < selectionArgs.length; i++) {
                selectionArgsCollect[i]=selectionArgs[i];
            }
            selectionArgsCollect[selectionArgs.length]="3";
            musicList.addAll(getMediaList(tableCollect,selectionCollect,selectionArgsCollect,ProviderCommon.FIELD_TITLE+ " asc"));
        }
        return musicList;

    }
    /**
     * Exact album match; the title and artist variants below differ only in the column compared.
     */
    public  ArrayList<MediaFileBean> getMusicListByAlbum(String albumName, boolean bContainCollect) {
        return getMusicList(ProviderCommon.FIELD_ALBUM+"=?", new String[]{albumName},bContainCollect);

    }

    public  ArrayList<MediaFileBean> getMusicListByTitle(String titleName, boolean bContainCollect) {
        return getMusicList(ProviderCommon.FIELD_TITLE+ "=?", new String[]{titleName},bContainCollect);

    }

    public  ArrayList<MediaFileBean> getMusicListByArtist(String artistName, boolean bContainCollect) {
        return getMusicList(ProviderCommon.FIELD_ARTIST+"=?", new String[]{artistName},bContainCollect);

    }
    /**
     * ANDs together only the non-empty criteria. When album is absent, the selection ends in " and
     * ", which the five-character cut removes, for example "title=? and artist=? and " becomes
     * "title=? and artist=?"; when all three are empty or null, it returns null.
     */
    public  ArrayList<MediaFileBean> getMusicListByTitleAddArtistAddAlbum(String titleName,String artistName,String albumName,boolean bContainCollect) {
        String selectStr = "";
        ArrayList<String> argStr = new ArrayList<String>();
        if(titleName!=null && titleName.length()>0){
            selectStr+=ProviderCommon.FIELD_TITLE + "=? and ";
            argStr.add(titleName);
        }
        if(artistName!=null && artistName.length()>0){
            selectStr+=ProviderCommon.FIELD_ARTIST + "=? and ";
            argStr.add(artistName);
        }
        if(albumName!=null && albumName.length()>0){
            selectStr+=ProviderCommon.FIELD_ALBUM + "=? ";
            argStr.add(albumName);
        }
        if(selectStr.length()>0){
            if(selectStr.lastIndexOf("and ")==selectStr.length()-4){
                selectStr = selectStr.substring(0,selectStr.length()-5);
            }
            String[] selectArg = new String[argStr.size()];
            for (int i = 0; i < argStr.size(); i++) {
                selectArg[i] = argStr.get(i);
            }
            Log.d(TAG,"getMusicListByTitleAddArtistAddAlbum "+selectStr);
            return getMusicList(selectStr, selectArg,bContainCollect);

        }
        return null;
    }

    /**
     * A non-empty filter only decides whether to query; its text is not part of the selection, so
     * all rows of the type's table come back sorted by title descending, and a null or empty
     * filter returns null.
     */
    public List<MediaFileBean> mediaQueryList(int mfType,String filter) {

        if(filter!=null&&(filter.length())>0){
            return getMediaList(PROVIDER_URI+DBData.getTableQueryURIByType(mfType),null,null,ProviderCommon.FIELD_TITLE + " desc");
        }
        return null;
    }

    /**
     * Converts dPath to a device type through MediaDef.DeviceType and matches both device_type and
     * id, returning the first such row or null when none matches, the query fails or dPath is null
     * or empty.
     */
    public MediaFileBean getMediaSingleByType(String dPath, int mfType,int id) {
        if(dPath!=null&&dPath.length()>0){
            MediaFileBean mBean = null;
            Cursor cursor =null;
            try {
                cursor = mResolver.query(Uri.parse(PROVIDER_URI+DBData.getTableQueryURIByType(mfType)),null,ProviderCommon.FIELD_DEVICE_TYPE +" = ? " + "and " + ProviderCommon.FIELD_ID + " = ? ", new String[]{""+MediaDef.DeviceType.getDeviceType(dPath),id+""},ProviderCommon.FIELD_ID);
                if(cursor!=null&&cursor.moveToFirst()){
                    mBean  = MediaFileBean.getMediaFileBeanFromCursor(cursor);
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally{
                if (cursor!=null&&!cursor.isClosed()){
                    cursor.close();
                }
            }
            return  mBean;

        }
        return null;
    }

    public List<MediaFileBean> getMediaListByType(String dPath, int mfType) {
        if(dPath!=null&&dPath.length()>0){
            String table = DBData.getTableQueryURIByType(mfType);
            int dType = -1;
            dType = MediaDef.DeviceType.getDeviceType(dPath);
            Log.d(TAG,"getMediaList dPath,dType:"+dPath+","+dType);

            String whereStr = null;
            String[] argArry = null;
            // Device type 10 switches to the collect table, filtered by file_type equal to mfType,
            // because collect rows are shown across devices; any other type filters the type's own
            // table by device_type.
            if (dType == 10) {
                whereStr = ProviderCommon.FIELD_FILE_TYPE +" = ? ";
                argArry = new String[]{mfType+""};
                table = "collect/";
            } else {
                whereStr = ProviderCommon.FIELD_DEVICE_TYPE +" = ? ";
                argArry = new String[]{dType+""};
            }

            return getMediaList(PROVIDER_URI+table,whereStr,argArry,ProviderCommon.FIELD_LAST_TIME  + " desc,"+ProviderCommon.FIELD_TITLE + " asc");
        }
        return null;
    }

    /**
     * Returns rows flagged by setMediaCollect (collect = 1) from the type's own table, not rows
     * from the collect table.
     */
    public List<MediaFileBean> getMediaCollectionList(int mfType) {

        return   getMediaList(PROVIDER_URI+DBData.getTableQueryURIByType(mfType),ProviderCommon.FIELD_COLLECT+ "=?",new String[]{"1"},ProviderCommon.FIELD_LAST_TIME  + " desc,"+ProviderCommon.FIELD_TITLE + " asc");
    }

    /**
     * Wraps the first row whose storage_path matches in a StorageBean; returns null when there is
     * no such row or the query throws.
     */
    public StorageBean getStorageInfoFromDB(String storagePath) {
        Cursor cursor=null;
        StorageBean storageBean = null;
        try {
            ContentResolver mResolver = mContext.getContentResolver();
            cursor = mResolver.query(Uri.parse(PROVIDER_URI + "storage/"), null, "storage_path=?", new String[]{storagePath}, null);
            if (cursor != null && cursor.moveToFirst()) {
                storageBean = new StorageBean(cursor);
            } else {
                DebugLog.e(TAG, "数据库中没有数据！tableName: table_storage storage_path: "+ storagePath);
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally{
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return storageBean;
    }

}
