/*
 * Holds an issue outcome as seven string fields, filled either from a Uri's query parameters or
 * directly through the second constructor, and exposed through plain getters and setters. No field
 * is parsed or checked, so amounts and types stay as text.
 */
package com.nhn.mgc.cpa.common.result;

import android.net.Uri;

/**
 * Issue Processor 결과
 *
 */
public class CPAIssueResult {

    /**
     * CPA 고유 번호
     */
    private String cpaId;

    /**
     * CPA 참여를 진행한 App ID 정보
     */
    private String appId;

    /**
     * 지급받은 재화정보
     */
    private String givenAmount;

    /**
     * CPA 타입을 의미하는 정보
     */
    private String cpaType;

    /**
     * CPA 사용 상태
     */
    private String cpaUsageType;

    /**
     * CPA 이벤트명
     */
    private String cpaTitle;

    /**
     * CPA 이벤트 설명
     */
    private String cpaSummary;

    /**
     * Uri의 query parameter로부터 생성
     */
    public CPAIssueResult(Uri uri) {

        // Each getQueryParameter call returns the decoded first value for that name, or null when
        // absent, so a Uri ending in ?cpaId=7&appId=a leaves givenAmount and every later field
        // null; an opaque Uri makes it throw UnsupportedOperationException.
        this.cpaId = uri.getQueryParameter("cpaId");
        this.appId = uri.getQueryParameter("appId");
        this.givenAmount = uri.getQueryParameter("givenAmount");
        this.cpaType = uri.getQueryParameter("cpaType");
        this.cpaUsageType = uri.getQueryParameter("cpaUsageType");
        this.cpaTitle = uri.getQueryParameter("cpaTitle");
        this.cpaSummary = uri.getQueryParameter("cpaSummary");

    }

    /**
     * Arguments are stored as given, nulls included, and their order matches the order in which
     * the fields are declared.
     */
    public CPAIssueResult(String cpaId, String appId, String givenAmount, String cpaType, String cpaUsageType, String cpaTitle, String cpaSummary) {
        this.cpaId = cpaId;
        this.appId = appId;
        this.givenAmount = givenAmount;
        this.cpaType = cpaType;
        this.cpaUsageType = cpaUsageType;
        this.cpaTitle = cpaTitle;
        this.cpaSummary = cpaSummary;
    }


    public String getAppId() {
        return appId;
    }

    public String getCpaId() {
        return cpaId;
    }

    public String getCpaSummary() {
        return cpaSummary;
    }

    public String getCpaTitle() {
        return cpaTitle;
    }

    public String getCpaType() {
        return cpaType;
    }

    public String getCpaUsageType() {
        return cpaUsageType;
    }

    public String getGivenAmount() {
        return givenAmount;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCpaId(String cpaId) {
        this.cpaId = cpaId;
    }

    public void setCpaSummary(String cpaSummary) {
        this.cpaSummary = cpaSummary;
    }

    public void setCpaTitle(String cpaTitle) {
        this.cpaTitle = cpaTitle;
    }

    public void setCpaType(String cpaType) {
        this.cpaType = cpaType;
    }

    public void setCpaUsageType(String cpaUsageType) {
        this.cpaUsageType = cpaUsageType;
    }

    public void setGivenAmount(String givenAmount) {
        this.givenAmount = givenAmount;
    }

}
