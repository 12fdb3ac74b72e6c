/*
 * Loads a JSON subtitle document, from a file or a string, keeps its list of cues and returns the
 * cue text to show for a playback position. Positions arrive in milliseconds and are compared in
 * whole seconds against each cue's start and end strings, which Util.getSecond converts.
 * getSubtitleString first tests a cached current cue and moves it forward when the position sits
 * on a boundary shared with the next cue. Otherwise it binary-searches the list, which relies on
 * cues being sorted by time and not overlapping. The hasInit flag is only stored and returned, and
 * parsing does not consult it.
 */
package com.youku.player.base.parser;

import android.text.TextUtils;

import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.FileUtil;
import com.youku.player.base.utils.StringUtil;
import com.youku.player.base.utils.SubtitleUtils;
import com.youku.player.base.utils.Util;
import com.youku.player.manager.AppContext;
import com.youku.player.setting.PlayerSettings;

import java.util.ArrayList;

import org.json.JSONException;

public class SubtitleParser {
    
    /**
     * Mirrors the JSON document. fastjson fills the public fields by name, and only results is
     * used here.
     */
    public static class SubtitleInfo {
        public String version;
        public int total;
        public String languages;
        public ArrayList<SubtitleEntity> results;
    }
    
    public static class SubtitleEntity {
        /**
         * Time strings, optionally with a fractional part after a dot. text is kept encoded and
         * passed through SubtitleUtils.decode when it is returned.
         */
        public String start;
        public String end;
        public String text;
        
        public SubtitleEntity() {
            
        }
        
        public SubtitleEntity(String start, String end, String text) {
            this.start = start;
            this.end = end;
            this.text = text;
        }
    }
    
    private static final String TAG = SubtitleParser.class.getSimpleName();
    
    /**
     * Null means subtitles are off. It is non-null only when the last parse produced at least one
     * cue.
     */
    private ArrayList<SubtitleEntity> subtitleContent = null;
    private ArrayList<SubtitleEntity> orgSubtitleContent = null;
    /**
     * The cue matched last. It lets consecutive calls inside the same cue skip the search.
     */
    private SubtitleEntity mCurrentEntity = null;
    private boolean hasInit = false;
    
    public static boolean subtitleFuncIsEnable() {
        final boolean enable = PlayerSettings.getNeedSubtitleEnable(AppContext.getContext());
        LG.d(TAG, "subtitleFuncIsEnable enable : " + enable);
        return enable;
    }
    
    public boolean hasInit() {
        LG.d(TAG, "hasInit hasInit : " + hasInit);
        return hasInit;
    }
    
    public void setInit(boolean initFinish) {
        LG.d(TAG, "setInit initFinish : " + initFinish);
        hasInit = initFinish;
    }
    
    public void initSubtitleFile(String downloadDir, String saveName) {
        // readSubtitleFormFile never returns null, so parserSubtitle always runs and clears any
        // earlier list.
        parserSubtitle(readSubtitleFormFile(downloadDir, saveName));
    }
    
    public String readSubtitleFormFile(String downloadDir, String saveName) {
        String content = null;
        
        // A file that cannot be read becomes empty content.
        content = FileUtil.readFile(downloadDir, saveName, "UTF-8");
        if (content == null) {
            content = "";
        }
        return content;
    }
    
    public void parserSubtitle(String content) {
        // Null content keeps the previous list, while any other string resets it first.
        if (content == null) {
            return;
        }
        // Cleared before parsing, so a failed or empty parse leaves subtitles off rather than
        // showing old cues.
        subtitleContent = null;
        SubtitleInfo info = null;
        JSONParser<SubtitleInfo> parser = new JSONParser<SubtitleInfo>(SubtitleInfo.class);
        try {
            info = parser.parse(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LG.d(TAG, "parserSubtitle : ");
        if (info != null && info.results != null && info.results.size() > 0) {
            subtitleContent = info.results;
            
            LG.d(TAG, "subtitleContent : " + subtitleContent.toString());
            // The cache is reset to the first cue of the new list.
            if (subtitleContentIsEnable()) {
                mCurrentEntity = subtitleContent.get(0);
            }
        }
    }
    
    public boolean subtitleContentIsEnable() {
        if (subtitleContent == null) {
            return false;
        }
        return true;
    }
    
    public String getSubtitleString(int position) {
        if (!subtitleContentIsEnable()) {
            LG.e(TAG, "getSubtitleString subtitleContent Is not Enable");
            return "";
        }
        
        // Integer division turns milliseconds into whole seconds, so 65999 becomes 65.
        position = position / 1000;
        LG.d(TAG, "getSubtitleString position : " + position);
        if (positionIsContain(mCurrentEntity, position)) {
            LG.d(TAG, "getSubtitleString contain text : " + mCurrentEntity.text);
            String decodeText = SubtitleUtils.decode(mCurrentEntity.text);
            LG.d(TAG, "getSubtitleString contain decodeText : " + decodeText);
            
            // indexOf finds the cached cue by equals. SubtitleEntity does not override it, so this
            // is identity, at linear cost.
            int curIndex = subtitleContent.indexOf(mCurrentEntity);
            int nextIndex = 0;
            // On the last cue nextIndex stays 0, so the boundary check below looks at the first
            // cue.
            if (curIndex < subtitleContent.size() - 1) {
                nextIndex = curIndex + 1;
            }
            // Suppose cue A ends and cue B starts at second 12. At 12 the text of A is still
            // returned, but the cache moves to B, so the next call matches B directly.
            if (position == getTimeSecond(mCurrentEntity.end) && position == getTimeSecond(subtitleContent.get(nextIndex).start)) {
                mCurrentEntity = subtitleContent.get(nextIndex);
                LG.d(TAG, "find next entity curIndex : " + curIndex + " ,nextIndex : " + nextIndex);
            }
            
            return decodeText;
        } else {
            // The cache missed, so the position is looked up by binary search.
            int index = findContainIndex(position);
            LG.d(TAG, "findContainIndex : " + index);
            if (index != -1) {
                mCurrentEntity = subtitleContent.get(index);
                // A null element in the parsed results array would show up here.
                if (mCurrentEntity == null) {
                    LG.e(TAG, "getSubtitleString mCurrentEntity Is null.");
                    return "";
                }
                LG.d(TAG, "find text : " + mCurrentEntity.text);
                String decodeText = SubtitleUtils.decode(mCurrentEntity.text);
                LG.d(TAG, "find decodeText : " + decodeText);
                return decodeText;
                
            } else {
                // A position in a gap between cues, or past the last one, shows nothing and keeps
                // the cached cue.
                return "";
            }
        }
    }
    
    private int findContainIndex(int position) {
        if (!subtitleContentIsEnable()) {
            LG.e(TAG, "findContainIndex subtitleContent Is not Enable");
            return -1;
        }
        
        // This search assumes cues sorted by ascending time and not overlapping. Otherwise a cue
        // that contains the position may be skipped.
        int low = 0, high = subtitleContent.size() - 1;
        int middle = 0;
        int middleResult = 0;
        while (low <= high) {
            middle = (low + high) / 2;
            middleResult = getMiddle(position, middle);
            LG.d(TAG, "find middle : " + middle + " ,low : " + low + " ,high : " + high + " middleResult : " + middleResult);
            if (middleResult < 0) {
                high = middle - 1;
            } else if (middleResult <= 0) {
                return middle;
            } else {
                low = middle + 1;
            }
        }
        return -1;
    }
    
    /**
     * Returns -1 when the position is before the cue's start, 1 when it is after its end, and 0
     * when it is inside, with both ends counted.
     */
    private int getMiddle(int position, int middle) {
        if (!subtitleContentIsEnable()) {
            LG.e(TAG, "getMiddle subtitleContent Is not Enable");
            return -1;
        }
        
        SubtitleEntity entity = subtitleContent.get(middle);
        if (position < getTimeSecond(entity.start)) {
            return -1;
        } else if (position > getTimeSecond(entity.end)) {
            return 1;
        } else {
            return 0;
        }
    }
    
    /**
     * Both ends count, in whole seconds. A null cue or a negative position gives false, and an
     * empty start string becomes -1, so it counts as matching any start.
     */
    public boolean positionIsContain(SubtitleEntity entity, int position) {
        if (entity != null && position >= 0) {
            int start = getTimeSecond(entity.start);
            int end = getTimeSecond(entity.end);
            if (position >= start && position <= end) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Same test as positionIsContain, but with the position and the cue times in milliseconds.
     */
    public boolean positionIsContain4Milli(SubtitleEntity entity, int position) {
        if (entity != null && position >= 0) {
            int start = getTimeMilliSecond(entity.start);
            int end = getTimeMilliSecond(entity.end);
            if (position >= start && position <= end) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * With a dot, the part before it goes through Util.getSecond and the digits after it are added
     * as an integer count of milliseconds. A null or empty time gives -1.
     */
    private int getTimeMilliSecond(String time) {
        if (TextUtils.isEmpty(time))
            return -1;
        
        String wholeTime = "0";
        String milli = "0";
        int dotIndex = time.indexOf(".");
        if (dotIndex != -1) {
            wholeTime = time.substring(0, dotIndex);
            milli = time.substring(dotIndex + 1);
        }
        
        int convertSecondTime = Util.getSecond(wholeTime);
        int milliTime = StringUtil.string2Int(milli);
        
        return convertSecondTime * 1000 + milliTime;
    }
    
    /**
     * Drops everything from the dot onwards, then converts the rest to seconds. A null or empty
     * time gives -1.
     */
    private int getTimeSecond(String time) {
        if (TextUtils.isEmpty(time))
            return -1;
        
        String wholeTime = time;
        int dotIndex = time.indexOf(".");
        if (dotIndex != -1) {
            wholeTime = time.substring(0, dotIndex);
        }
        
        return Util.getSecond(wholeTime);
    }

}
