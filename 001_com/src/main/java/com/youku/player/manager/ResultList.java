/*
 * Holds the candidate play streams as PlayerStrategy entries, each wrapping a StreamInfo built by
 * addUri, and picks one for playback. The selection methods scan the list in its current order and
 * return the first match, so calling sortResults beforehand decides which of several equal matches
 * wins. Each selection also records its pick in currentResult, read back through getCurrentResult.
 * getSupportDefinitions reports which definitions are usable under a decode type, and clear
 * releases every entry before emptying the list.
 */
package com.youku.player.manager;

import android.text.TextUtils;

import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.PlayerUACheckUtils;
import com.youku.player.base.utils.QualityConvertUtil;
import com.youku.player.entity.PlayerTypes;
import com.youku.player.manager.strategy.PlayerDefinition;
import com.youku.player.manager.strategy.PlayerStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ResultList extends ArrayList<PlayerStrategy> {

    private static final long serialVersionUID = -3019503553816000798L;

    private static final String TAG = "ResultList";

    /**
     * Set by both selection methods, to null when nothing is found; it may hold a copy that is not
     * an element of this list.
     */
    private PlayerStrategy currentResult = null;

    public ResultList() {
        super();
    }

    public void addUri(String uri, int streamType, int definition, int fileType) {
        // A null or empty uri adds no entry; it only logs a warning.
        if (TextUtils.isEmpty(uri)) {
            LG.w(TAG, "TextUtils.isEmpty(uri)");
            return;
        }
        // 创建URI实例
        StreamInfo streamInfo = new StreamInfo(streamType, definition, fileType, uri);
        LG.d(TAG, "add uri:" + uri);
        // 创建结果实例，加入到结果列表中
        this.add(new PlayerStrategy(streamInfo));
    }

    /**
     * 获取一个指定清晰度的个结果
     *
     * @param definition
     * @return
     */
    public PlayerStrategy getResultByDefinition(int definition) {
        LG.d(TAG, "getResultByDefinition:size=" + size());
        // Returns the first entry whose raw definition equals the argument, with no conversion.
        // Example: definitions [2, 1] and a request for 3 fall through to the first entry, the one
        // with 2; an empty list gives null.
        for (PlayerStrategy result : this) {
            if (result.playerConfig.definition == definition) {
                currentResult = result;
                return result;
            }
        }

        // 如果都没有，则返回第一个
        if (size() > 0) {
            currentResult = this.get(0);
        } else {
            currentResult = null;
        }

        return currentResult;
    }

    public PlayerStrategy getResultByDefinitionAndType(int definition, int decodeType) {
        // An empty list yields null without entering the search loops.
        if(size() <= 0){
            LG.d(TAG, "size is 0");
            currentResult = null;
            return currentResult;
        }
        // Tries the converted target definition, then each lower value down to 1, rescanning the
        // whole list on every pass. Example: if quality2Definition gives 3, entries are tried at
        // 3, then 2, then 1. Entry definitions are converted the same way, so both sides are
        // compared on one scale; a target of 0 or less skips the loop entirely.
        for(int targetDefinition = QualityConvertUtil.quality2Definition(definition); targetDefinition > 0; targetDefinition --){
            for (PlayerStrategy result : this) {
                // Null entries or entries without a config are skipped here.
                if (result == null || result.playerConfig == null) {
                    LG.d(TAG, "continue index : " + targetDefinition);
                    continue;
                }
                LG.d(TAG, "getResultByDefinitionAndType decodeType(in) : " + decodeType +
                        " ,definition(in) : " + targetDefinition +
                        " ,quality : " + QualityConvertUtil.quality2Definition(result.playerConfig.definition) +
                        " ,stream : " + result.playerConfig.streamType);
                // With decode type 0, an entry must have streamType 0, decode type 0 and the
                // target definition.
                if(decodeType == 0){
                    if (result.playerConfig.streamType == 0
                            && result.getDecodeType() == decodeType
                            && QualityConvertUtil.quality2Definition(result.playerConfig.definition) == targetDefinition) {
                        currentResult = result;
                        LG.d(TAG, "accurate find(" + decodeType + ") ,quality : " + targetDefinition);
                        return result;
                    }
                }else{
                    // For any other decode type, streamType is not checked. An entry whose own
                    // decode type is nonzero is returned as it is, even if it differs from the
                    // request; for example a request for 2 can return an entry of type 1.
                    if(QualityConvertUtil.quality2Definition(result.playerConfig.definition) == targetDefinition){
                        PlayerStrategy copiedResult = null;
                        if(result.getDecodeType() != 0){
                            currentResult = result;
                            LG.d(TAG, "accurate find(" + decodeType + ") ,quality : " + targetDefinition);
                            return result;
                        }else{
                            // 复制一份结果并改用所需的解码方式
                            copiedResult = result.copy();
                            if(copiedResult != null){
                                copiedResult.setDecodeType(decodeType);
                                currentResult = copiedResult;
                                LG.d(TAG, "tmpResult accurate find(" + decodeType + ") ,quality : " + targetDefinition);
                                return copiedResult;
                            }
                        }
                    }
                }
            }
        }
        // Fallback once no definition matched: with decode type 0, the first entry with streamType
        // 0 or fileType 5; otherwise the first entry.
        for (PlayerStrategy result : this) {
            if(decodeType == 0){
                if (result.playerConfig.streamType == 0
                        || result.playerConfig.fileType == 5) {
                    currentResult = result;
                    LG.d(TAG, "default, don't match definition find(" + decodeType + ")");
                    return result;
                }
            } else {
                // The loop returns on its first pass here, so result and get(0) are the same
                // element.
                currentResult = this.get(0);
                LG.d(TAG, "default, don't match definition find(" + decodeType + ")");
                return result;
            }
        }
        // Reached only with decode type 0 when no entry has streamType 0 or fileType 5.
        currentResult = null;
        LG.d(TAG, "no found");
        return currentResult;
    }

    public List<Integer> getSupportDefinitions(int currentDecodeType) {
        LG.d(TAG, "getSupportDefinitions currentDecodeType :  " + currentDecodeType);
        // Collects distinct raw definitions, unconverted, in list order.
        List<Integer> definitions = new ArrayList<Integer>();
        // With decode type 0, only definitions that come from streamType 0 entries are listed.
        if(currentDecodeType == 0){
            for (PlayerStrategy result : this) {
                if (definitions.contains(result.playerConfig.definition)) {
                    continue;
                } else if (result.playerConfig.streamType == 0) {
                    definitions.add(result.playerConfig.definition);
                    LG.d(TAG, "getSupportDefinitions StreamType m3u8 add mQuality : "
                            + result.playerConfig.definition);
                }
            }
        } else{
            PlayerTypes playerSaveUA = PlayerUACheckUtils.getPlayerSaveUA(AppContext.getInstance().getContext());
            for(PlayerStrategy result: this){
                if(definitions.contains(result.playerConfig.definition)){
                    continue;
                }
                // The decode type is chosen per definition using the saved UA. When it is 0, the
                // definition is kept only if some streamType 0 entry has it; any other value keeps
                // it unconditionally. Both checks depend only on the definition, so a definition
                // rejected once is rejected for every entry that carries it.
                int qualityDecodeType = PlayerDefinition.getDecodeTypeByQuality(result.playerConfig.definition, playerSaveUA);
                LG.d(TAG, "tmpDecodeType : " + qualityDecodeType);
                switch (qualityDecodeType) {
                    case 0:
                        if (systemResultExists(result.playerConfig.definition)) {
                            definitions.add(result.playerConfig.definition);
                            LG.d(TAG, "StreamType MPEG4 m3u8 add mQuality : " + result.playerConfig.definition);
                        }
                        break;
                    default:
                        definitions.add(result.playerConfig.definition);
                        LG.d(TAG, "StreamType MPEG4 add mQuality : " + result.playerConfig.definition);
                    break;
                }
            }
        }
        LG.d(TAG, "getSupportDefinitions definitions : " + definitions.toString() + " ,size : " + definitions.size());
        return definitions;
    }

    /**
     * True when any entry has this definition together with streamType 0.
     */
    private boolean systemResultExists(int quality) {
        for (PlayerStrategy result : this) {
            if (quality == result.playerConfig.definition
                    && result.playerConfig.streamType == 0) {
                LG.e(TAG, "systemResultIsExist quality is find, true ");
                return true;
            }
        }
        LG.e(TAG, "systemResultIsExist quality not found, false ");
        return false;
    }

    /**
     * 将所有的结果按解码方式、清晰度、码流类型依次降序排列
     */
    public void sortResults() {
        LG.d(TAG, "before sort:");
        for (PlayerStrategy result : this) {
            LG.d(TAG, "DecodeType:" + result.getDecodeType() + "|quality:" + result.playerConfig.definition
                    + "|" + result.playerConfig);
        }
        Collections.sort(this, new ResultComparator());
        LG.d(TAG, "after sort:");
        for (PlayerStrategy result : this) {
            LG.d(TAG, "DecodeType:" + result.getDecodeType() + "|quality:" + result.playerConfig.definition
                    + "|" + result.playerConfig);
        }
    }

    // 比较帮助类
    // 依次按解码方式、清晰度、码流类型降序比较
    private class ResultComparator implements Comparator {
        /**
         * Orders descending by decode type, then definition, then streamType. Example: lhs (decode
         * 0, definition 2) and rhs (decode 1, definition 1) give 1 - 0 = 1, so the decode-type-1
         * entry sorts first despite its lower definition.
         */
        public int compareResults(PlayerStrategy lhs, PlayerStrategy rhs) {
            int compare = 0;

            compare = rhs.getDecodeType() - lhs.getDecodeType();
            if (compare != 0) {
                return compare;
            }

            compare = rhs.playerConfig.definition - lhs.playerConfig.definition;
            if (compare != 0) {
                return compare;
            }

            compare = rhs.playerConfig.streamType - lhs.playerConfig.streamType;
            return compare;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareResults((PlayerStrategy) lhs, (PlayerStrategy) rhs);
        }
    }

    /**
     * Null until a selection method has run; afterwards, the last pick, which may be null.
     */
    public PlayerStrategy getCurrentResult() {
        return currentResult;
    }

    /**
     * 清除资源
     */
    @Override
    public void clear() {
        try {
            // currentResult may be a copy outside the list that the loop below would not reach;
            // only its config is dropped, and the field keeps the object, so getCurrentResult
            // afterwards returns it with a null playerConfig.
            if (currentResult != null) {
                currentResult.playerConfig = null;
            }
            // Releases and removes each entry one by one; because the try covers the whole loop,
            // an exception from release leaves that entry and all later entries in the list.
            for (Iterator<PlayerStrategy> it = this.iterator(); it.hasNext();) {
                PlayerStrategy result = it.next();
                if (result != null) {
                    result.release();
                }
                it.remove();
            }
            super.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
