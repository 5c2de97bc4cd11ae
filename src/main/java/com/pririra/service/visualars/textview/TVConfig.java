package com.pririra.service.visualars.textview;

import android.content.Context;

import com.pririra.util.CryptoUtil2;
import com.pririra.util.DebugLog;
import com.pririra.util.StringUtils;

import app.glue.StringDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TextView 설정 파싱 클래스
 * JSON 결과 문자열을 파싱하여 값 제공
 */
public class TVConfig
{
    private String mode = null;
    private JSONObject rootJson = null;
    private Context context = null;
    private JSONObject decryptedJson = null;
    private JSONObject sectionJson = null;
    private JSONObject detailJson = null;
    private static final String KEY_PRIMARY = StringDecoder.decode("");
    private static final String KEY_SECONDARY = StringDecoder.decode("");
    private static final String KEY_TERTIARY = StringDecoder.decode("");
    private static final String KEY_QUATERNARY = StringDecoder.decode("");
    /**
     * 생성자
     * @param context 컨텍스트
     * @param resultJson JSON 결과 문자열
     * @param mode 모드 문자열
     */
    public TVConfig(Context context, String resultJson, String mode)
    {
        if(resultJson == null || context == null) return;

        this.context = context;
        this.mode = mode;

        try
        {
            rootJson = new JSONObject(resultJson);

            if(false == StringUtils.isBlank(this.mode) && this.mode.startsWith(StringDecoder.decode("")))
            {
                String result = CryptoUtil2.decrypt(getRootString(StringDecoder.decode("")), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
                decryptedJson = new JSONObject(result);
            }

            loadSection();

            loadDetail();
        }
        catch(JSONException jex)
        {
            DebugLog.printStack(jex);
        }
        catch(Exception e)
        {
            DebugLog.printStack(e);
        }
    }
    /**
     * 루트 문자열 가져오기
     * @param key 키
     * @return 문자열
     */
    private String getRootString(String key)
    {
        if(false == rootJson.has(key))
            return null;

        try
        {
            return rootJson.getString(key);
        }
        catch (Exception e)
        {
            DebugLog.printStack(e);
            return null;
        }
    }
    /**
     * 상세 정보 로드
     */
    private void loadDetail()
    {
        if(null == sectionJson)
        {
            detailJson = null;
            return;
        }

        try
        {
            detailJson = sectionJson.getJSONObject(StringDecoder.decode(""));
        }
        catch (Exception e)
        {
            detailJson = null;
        }
    }
    /**
     * 섹션 로드
     */
    private void loadSection()
    {
        try
        {
            if(false == StringUtils.isBlank(mode) && mode.startsWith(StringDecoder.decode("")))
            {
                sectionJson = decryptedJson.getJSONObject(StringDecoder.decode(""));
            }
            else
            {
                sectionJson = rootJson.getJSONObject(StringDecoder.decode(""));
            }
        }
        catch (Exception e)
        {
            sectionJson = null;
        }
    }
    /**
     * 상세 정보 정수 값 가져오기
     * @return 정수 값
     */
    public int getDetailInt()
    {
        String str = getStringFrom(detailJson, StringDecoder.decode(""));
        if(str == null) return 0;

        try
        {
            return Integer.parseInt(str);
        }
        catch(NumberFormatException nfe)
        {
            return 0;
        }
    }
    /**
     * 프라이머리 텍스트 가져오기
     * @return 텍스트
     */
    public String getPrimaryText()
    {
        if(false == StringUtils.isBlank(mode) && mode.startsWith(StringDecoder.decode("")))
        {
            return getStringFrom(decryptedJson, StringDecoder.decode(""));
        }

        return getRootString(StringDecoder.decode(""));
    }
    /**
     * 상세 텍스트 A 가져오기
     * @return 텍스트
     */
    public String getDetailTextA()
    {
        String text = getStringFrom(detailJson, StringDecoder.decode(""));
        return text == null ? StringDecoder.decode("") : text;
    }
    /**
     * 상세 텍스트 B 가져오기
     * @return 텍스트
     */
    public String getDetailTextB()
    {
        String text = getStringFrom(detailJson, StringDecoder.decode(""));
        return text == null ? StringDecoder.decode("") : text;
    }
    /**
     * 상세 텍스트 C 가져오기
     * @return 텍스트
     */
    public String getDetailTextC()
    {
        String text = getStringFrom(detailJson, StringDecoder.decode(""));
        return text == null ? StringDecoder.decode("") : text;
    }
    /**
     * 섹션 텍스트 가져오기
     * @return 텍스트
     */
    public String getSectionText()
    {
        return getStringFrom(sectionJson, StringDecoder.decode(""));
    }
    /**
     * 텍스트 항목 배열 생성
     * @return TVItem 배열
     */
    public TVItem[] getItems()
    {
        JSONArray array;
        TVItem[] tvItems = null;
        try
        {
            if(false == StringUtils.isBlank(mode) && mode.startsWith(StringDecoder.decode("")))
            {
                array = decryptedJson.getJSONArray(StringDecoder.decode(""));
            }
            else
            {
                array = rootJson.getJSONArray(StringDecoder.decode(""));
            }

            int itemLength = array.length();

            tvItems = new TVItem[itemLength];
            for(int i=0; i < itemLength; i++)
            {
                tvItems[i] = new TVItem();
                JSONObject obj = array.getJSONObject(i);
                tvItems[i].setText(obj.getString(StringDecoder.decode("")));
            }
        }
        catch(Exception e)
        {
            DebugLog.printStack(e);
            return null;
        }

        return tvItems;
    }
    /**
     * 세컨다리 텍스트 가져오기
     * @return 텍스트
     */
    public String getSecondaryText()
    {
        if(false == StringUtils.isBlank(mode) && mode.startsWith(StringDecoder.decode("")))
        {
            return getStringFrom(decryptedJson, StringDecoder.decode(""));
        }

        return getRootString(StringDecoder.decode(""));
    }
    /**
     * 루트 텍스트 A 가져오기
     * @return 텍스트
     */
    public String getRootTextA()
    {
        return getRootString(StringDecoder.decode(""));
    }
    /**
     * 루트 텍스트 B 가져오기
     * @return 텍스트
     */
    public String getRootTextB()
    {
        return getRootString(StringDecoder.decode(""));
    }
    /**
     * 프라이머리 텍스트 B 가져오기
     * @return 텍스트
     */
    public String getPrimaryTextB()
    {
        if(false == StringUtils.isBlank(mode) && mode.startsWith(StringDecoder.decode("")))
        {
            return getStringFrom(decryptedJson, StringDecoder.decode(""));
        }

        return getRootString(StringDecoder.decode(""));
    }
    /**
     * 루트 텍스트 C 가져오기
     * @return 텍스트
     */
    public String getRootTextC()
    {
        return getRootString(StringDecoder.decode(""));
    }
    /**
     * 프라이머리 텍스트 C 가져오기
     * @return 텍스트
     */
    public String getPrimaryTextC()
    {
        if(false == StringUtils.isBlank(mode) && mode.startsWith(StringDecoder.decode("")))
        {
            return getStringFrom(decryptedJson, StringDecoder.decode(""));
        }

        return getRootString(StringDecoder.decode(""));
    }
    /**
     * 루트 텍스트 D 가져오기
     * @return 텍스트
     */
    public String getRootTextD()
    {
        return getRootString(StringDecoder.decode(""));
    }
    /**
     * 복호화된 JSON의 텍스트 가져오기
     * @return 텍스트
     */
    public String getRemoteText()
    {
        return getStringFrom(decryptedJson, StringDecoder.decode(""));
    }
    /**
     * 프라이머리 텍스트 D 가져오기
     * @return 텍스트
     */
    public String getPrimaryTextD()
    {
        if(false == StringUtils.isBlank(mode) && mode.startsWith(StringDecoder.decode("")))
        {
            return getStringFrom(decryptedJson, StringDecoder.decode(""));
        }

        return getRootString(StringDecoder.decode(""));
    }
    /**
     * 섹션 텍스트 가져오거나 기본 문자열 반환
     * @return 텍스트
     */
    public String getSectionTextOrEmpty()
    {
        String text = getStringFrom(sectionJson, StringDecoder.decode(""));
        return text == null ? StringDecoder.decode("") : text;
    }
    /**
     * 설정 문자열 변환
     * @return 문자열 표현
     */
    @Override
    public String toString()
    {
        StringBuilder result = new StringBuilder();
        result.append(StringDecoder.decode(""))
                .append(getRootTextC()).append(StringDecoder.decode(""))
                .append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(getRootTextD()).append(StringDecoder.decode(""))
                .append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(getRootTextA()).append(StringDecoder.decode(""))
                .append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(getRootTextB()).append(StringDecoder.decode(""))
                .append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(getSecondaryText()).append(StringDecoder.decode(""))
                .append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(getPrimaryTextC()).append(StringDecoder.decode(""))
                .append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(getPrimaryText()).append(StringDecoder.decode(""))
                .append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(getSectionText()).append(StringDecoder.decode(""))
                .append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(getSectionTextOrEmpty()).append(StringDecoder.decode(""))
                .append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(getDetailTextC()).append(StringDecoder.decode(""))
                .append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(getDetailTextB()).append(StringDecoder.decode(""))
                .append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(getDetailTextA()).append(StringDecoder.decode(""))
                .append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(getPrimaryTextB()).append(StringDecoder.decode(""))
                .append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(getPrimaryTextD()).append(StringDecoder.decode(""))
                .append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(getDetailInt()).append(StringDecoder.decode(""))
                .append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(getDelayOrDefault()).append(StringDecoder.decode(""))
                .append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(getPrimaryTextF()).append(StringDecoder.decode(""))
                .append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(getPrimaryTextG()).append(StringDecoder.decode(""))
                .append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(getRemoteText());

        TVItem[] items = getItems();
        if(items == null) return result.toString();

        result.append(StringDecoder.decode(""));
        result.append(items.length);
        for(int i=0; i < items.length; i++)
        {
            result.append(StringDecoder.decode(""))
                    .append(i).append(StringDecoder.decode("")).append(items[i].getText());
        }

        return result.toString();
    }
    /**
     * 프라이머리 텍스트 E 가져오기
     * @return 텍스트
     */
    public String getPrimaryTextE()
    {
        if(false == StringUtils.isBlank(mode) && mode.startsWith(StringDecoder.decode("")))
        {
            return getStringFrom(decryptedJson, StringDecoder.decode(""));
        }

        return getRootString(StringDecoder.decode(""));
    }
    /**
     * 프라이머리 텍스트 F 가져오기
     * @return 텍스트
     */
    public String getPrimaryTextF()
    {
        if(false == StringUtils.isBlank(mode) && mode.startsWith(StringDecoder.decode("")))
        {
            return getStringFrom(decryptedJson, StringDecoder.decode(""));
        }

        return getRootString(StringDecoder.decode(""));
    }
    /**
     * JSON 객체에서 문자열 추출 (예외 처리 래퍼)
     */
    private String getStringFrom(JSONObject json, String key)
    {
        if(json == null)
            return null;
        try
        {
            return json.getString(key);
        }
        catch (Exception e)
        {
            DebugLog.printStack(e);
            return null;
        }
    }
    /**
     * 딜레이 값 가져오거나 기본값 반환
     *
     * 딜레이 값 추출
     * @return 딜레이 값 (기본값: 50)
     */
    public int getDelayOrDefault()
    {
        String delayStr;

        if (false != StringUtils.isBlank(mode))
        {
            delayStr = getRootString(StringDecoder.decode(""));
        }
        else if (mode.startsWith(StringDecoder.decode("")))
        {
            delayStr = getStringFrom(decryptedJson, StringDecoder.decode(""));
        }
        else
        {
            delayStr = getRootString(StringDecoder.decode(""));
        }

        if (false == StringUtils.isBlank(delayStr))
        {
            int converted = StringUtils.safeParseInt(delayStr);
            if (converted > -1)
            {
                return converted;
            }
        }

        return 50;
    }
    /**
     * 프라이머리 텍스트 G 가져오기
     * @return 텍스트
     */
    public String getPrimaryTextG()
    {
        if(false == StringUtils.isBlank(mode) && mode.startsWith(StringDecoder.decode("")))
        {
            return getStringFrom(decryptedJson, StringDecoder.decode(""));
        }

        return getRootString(StringDecoder.decode(""));
    }
}
