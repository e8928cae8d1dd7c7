/*
 * Handles family-manage URLs, as judged by PageTraceAnalyzerHelper.isFamilyManage, at priority 2.
 * processStaticUrl maps the resource directory in the URL, then returns host, path and fragment,
 * dropping the fragment's last segment when the fragment mentions familyinfo, addmember or
 * description and that segment is not one of those keywords. processExtendInfo stores that same
 * segment as familyId or type in the JSON parameter map.
 */
package com.galdarix.uhome.uplus.page.trace.processor.impl;

import android.net.Uri;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.page.trace.analyzer.PageTraceAnalyzerHelper;
import com.galdarix.uhome.uplus.page.trace.processor.PageTraceUrlProcessor;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

/**
 * family Manager Url处理
 */
public class FamilyManagerUrlProcessor implements PageTraceUrlProcessor {

    private static final int PRIORITY = 2;

    private String dirPath;

    @Override
    public void setResourceDirPath(String resourceDir) {
        this.dirPath = resourceDir;
    }

    @Override
    public boolean isNeedProcess(String url) {
        if (UpBaseHelper.isBlank(url)) {
            return false;
        }
        final Uri uri = Uri.parse(url);
        return PageTraceAnalyzerHelper.isFamilyManage(uri);
    }

    /**
     * Each check is true only for a non-null value that does not contain its keyword; containing
     * the keyword already covers the equality test.
     */
    private boolean checkDescription(String value) {
        return !UpBaseHelper.equals(value, "description") && value != null && !value.contains("description");
    }

    private boolean checkAddMember(String value) {
        return !UpBaseHelper.equals(value, "addmember") && value != null && !value.contains("addmember");
    }

    private boolean checkFamilyInfo(String value) {
        return !UpBaseHelper.equals(value, "familyinfo") && value != null && !value.contains("familyinfo");
    }

    @Override
    public String processStaticUrl(String staticUrl) {
        if (UpBaseHelper.isBlank(staticUrl)) {
            return "";
        }
        // Blank dirPath is passed as "" through getFilePath; a blank replacement result gives an
        // empty string.
        final String replaceUrl = PageTraceAnalyzerHelper.replaceResourceFilePath(staticUrl, getFilePath());
        if (UpBaseHelper.isBlank(replaceUrl)) {
            return "";
        }
        final Uri uri = Uri.parse(replaceUrl);
        final String encodedPath = uri.getPath();
        final String host = uri.getHost();

        final StringBuilder sb = new StringBuilder();
        sb.append(host == null ? "" : host).append(encodedPath);

        final String encodedFragment = uri.getEncodedFragment();
        if (encodedFragment == null) {
            return sb.toString();
        } else {
            // A last segment such as "123" passes all three checks, so removeLastPath shortens the
            // fragment; if the last segment is itself "familyinfo", the check fails and the
            // fragment is kept whole.
            if (encodedFragment.contains("familyinfo")
                    || encodedFragment.contains("addmember")
                    || encodedFragment.contains("description")) {
                final String lastPath = PageTraceAnalyzerHelper.getLastPath(encodedFragment);
                if (checkFamilyInfo(lastPath) && checkAddMember(lastPath) && checkDescription(lastPath)) {
                    final String afterRemovePath = PageTraceAnalyzerHelper.removeLastPath(encodedFragment);
                    sb.append("#").append(afterRemovePath);
                    return sb.toString();
                }
            }
        }
        // Unlike the default processor, the fragment here is appended with any query it carries.
        sb.append("#").append(encodedFragment);
        return sb.toString();
    }

    @Override
    public String processExtendInfo(String url, String extendInfo) {
        if (UpBaseHelper.isBlank(url)) {
            return extendInfo;
        }
        final Uri uri = Uri.parse(url);
        final Set<String> paramNames = uri.getQueryParameterNames();
        // Uses the decoded fragment, so percent-escapes are resolved before the keyword tests,
        // unlike processStaticUrl, which reads the encoded fragment.
        final String encodedFragment = uri.getFragment();
        if (PageTraceAnalyzerHelper.isNull(paramNames)) {
            return extendInfo;
        }
        final HashMap<String, String> paramsMap = PageTraceAnalyzerHelper.processUrl(extendInfo, uri);
        if (UpBaseHelper.isBlank(encodedFragment)) {
            return new JSONObject(paramsMap).toString();
        }

        //获取最后一个Path,如果是”familyInfoId“、”addMemberId“、”type“
        final String lastPath = PageTraceAnalyzerHelper.getLastPath(encodedFragment);
        // The three tests are independent: a fragment "/familyinfo/123" puts familyId "123",
        // replacing any familyId from the query, and a fragment that also contains description
        // would put type "123" as well.
        if (encodedFragment.contains("familyinfo") && checkFamilyInfo(lastPath)) {
            paramsMap.put("familyId", lastPath);
        }

        if (encodedFragment.contains("addmember") && checkAddMember(lastPath)) {
            paramsMap.put("familyId", lastPath);
        }

        if (encodedFragment.contains("description") && checkDescription(lastPath)) {
            paramsMap.put("type", lastPath);
        }

        return new JSONObject(paramsMap).toString();
    }

    /**
     * 获取资源文件目录路径
     * @return 文件路径
     */
    private String getFilePath() {
        // Returns "" instead of null so replaceResourceFilePath always receives a string.
        return UpBaseHelper.isNotBlank(dirPath) ? dirPath : "";
    }

    @Override
    public int getPriority() {
        return PRIORITY;
    }
}
