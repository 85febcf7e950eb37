package com.tallenix.android.hkserver.mediaplayer;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lyrics of the audio track being played: the .lrc file of the track (same folder, same name) is
 * read into lines sorted by time, and the line for a play time is looked up by selectIndex.
 */
public class HKLyricsync {
	private static final String TAG = "haoke.media.HKLyricsync";

	/** getLrcCurOrCount type that answers the current line; any other type answers the count. */
	private static final int TYPE_CUR_INDEX = 1;

	/** [mm:ss], [mm:ss.x], [mm:ss.xx], [mm:ss.xxx] (":" also accepted before the fraction) */
	private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d{1,3}))?\\]");
	private static final Pattern OFFSET_TAG = Pattern.compile("\\[offset:\\s*([+-]?\\d+)\\s*\\]", Pattern.CASE_INSENSITIVE);

	static class LrcLine {
		int time;
		String text;

		LrcLine(int time, String text) {
			this.time = time;
			this.text = text;
		}
	}

	private ArrayList<LrcLine> mLines = new ArrayList<LrcLine>();
	private int mCurIndex = -1;

	/**
	 * Loads the lyrics of the track at audioPath, or leaves none when the track has no .lrc file.
	 */
	public synchronized void serchLrcFile(String audioPath) {
		release();
		File lrcFile = findLrcFile(audioPath);
		if (lrcFile == null) {
			Log.i(TAG, "serchLrcFile, no lrc for: " + audioPath);
			return;
		}
		try {
			parse(readText(lrcFile));
		} catch (IOException e) {
			Log.e(TAG, "serchLrcFile, read error: " + lrcFile + ", " + e);
			mLines.clear();
		}
		Log.i(TAG, "serchLrcFile, " + lrcFile + ", lines: " + mLines.size());
	}

	public synchronized void release() {
		mLines.clear();
		mCurIndex = -1;
	}

	/**
	 * Index of the line shown at playTime (ms): the last line whose time has come; -1 when there
	 * are no lyrics or the first line has not come yet.
	 */
	public synchronized int selectIndex(int playTime) {
		int index = -1;
		for (int i = 0; i < mLines.size(); i++) {
			if (mLines.get(i).time > playTime) {
				break;
			}
			index = i;
		}
		mCurIndex = index;
		return index;
	}

	public synchronized String getCurrentLrc(int index) {
		if (index < 0 || index >= mLines.size()) {
			return "";
		}
		return mLines.get(index).text;
	}

	/**
	 * type 1: the index of the current line (from the last selectIndex); otherwise the line count.
	 */
	public synchronized int getLrcCurOrCount(int type) {
		if (type == TYPE_CUR_INDEX) {
			return mCurIndex;
		}
		return mLines.size();
	}

	/** The .lrc beside the track with the track's name; the extension may be in any case. */
	private File findLrcFile(String audioPath) {
		if (audioPath == null) {
			return null;
		}
		File audio = new File(audioPath);
		String name = audio.getName();
		int dot = name.lastIndexOf('.');
		String lrcName = (dot > 0 ? name.substring(0, dot) : name) + ".lrc";
		File dir = audio.getParentFile();
		File lrc = new File(dir, lrcName);
		if (lrc.isFile()) {
			return lrc;
		}
		File[] files = dir != null ? dir.listFiles() : null;
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && f.getName().equalsIgnoreCase(lrcName)) {
					return f;
				}
			}
		}
		return null;
	}

	/** UTF-8 when the bytes are valid UTF-8 (a BOM is dropped), otherwise GBK. */
	private String readText(File file) throws IOException {
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int off = 0;
			int n;
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
				off += n;
			}
		} finally {
			in.close();
		}
		String text;
		try {
			text = Charset.forName("UTF-8").newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(data)).toString();
		} catch (CharacterCodingException e) {
			text = new String(data, "GBK");
		}
		if (text.startsWith("\uFEFF")) {
			text = text.substring(1);
		}
		return text;
	}

	/**
	 * Every time tag of a line gives one entry with the text after the tags; [offset:ms] moves all
	 * lines earlier by ms (later when negative). Lines without a time tag are skipped.
	 */
	private void parse(String text) {
		int offset = 0;
		Matcher om = OFFSET_TAG.matcher(text);
		if (om.find()) {
			offset = Integer.parseInt(om.group(1));
		}
		for (String line : text.split("\r\n|\r|\n")) {
			Matcher m = TIME_TAG.matcher(line);
			int end = 0;
			ArrayList<Integer> times = new ArrayList<Integer>();
			while (m.find() && m.start() == end) {
				int time = (Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2))) * 1000;
				String frac = m.group(3);
				if (frac != null) {
					time += Integer.parseInt(frac) * (frac.length() == 1 ? 100 : frac.length() == 2 ? 10 : 1);
				}
				times.add(time - offset);
				end = m.end();
			}
			String lrc = line.substring(end).trim();
			for (int time : times) {
				mLines.add(new LrcLine(time, lrc));
			}
		}
		Collections.sort(mLines, new Comparator<LrcLine>() {
			@Override
			public int compare(LrcLine a, LrcLine b) {
				return a.time < b.time ? -1 : (a.time == b.time ? 0 : 1);
			}
		});
	}
}
