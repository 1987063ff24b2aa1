package com.nhn.mgc.cpa.common.config;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * CPA SDK 설정 정보를 담고 있다.
 * 설정 파일에서 SDK 실행 phase 및 API / Web host 정보를 읽어 구성한다.
 */
public class CPAConfig {
    private static final String TAG = "SDKConfig";

    /**
     * The leading slash makes Class.getResourceAsStream look the file up at the classpath root,
     * not relative to this package.
     */
    private static final String CONFIG_FILENAME  = "/cpa-config.properties";

    private static final String MGC_WEB_HOST_CONFIG_KEY = "mgc-web-host";     // mgc webview 설정
    private static final String MGC_API_HOST_CONFIG_KEY = "mgc-api-host";     // mgc api 설정

    private static final Properties properties = new Properties();

    /**
     * Built eagerly during class initialization, so a missing file or a bad phase surfaces on the
     * first touch of CPAConfig.
     */
    private static CPAConfig instance = new CPAConfig();

    //private constructor
    private CPAConfig() {
        InputStream inputStream = CPAConfig.class.getResourceAsStream(CONFIG_FILENAME);

        if (inputStream == null) {
            Log.e(TAG, "can't find " + CONFIG_FILENAME + " file! set phase to default :" + CPAPhase.getDefaultPhase());
            phase = CPAPhase.getDefaultPhase();
        } else {
            try {
                properties.load(inputStream);
                // CPAPhase.valueOf throws IllegalArgumentException when the "phase" value does not
                // match a constant name exactly, case included.
                phase = CPAPhase.valueOf(properties.getProperty("phase", CPAPhase.getDefaultPhase().toString()));
            } catch (IOException e) {
                throw new IllegalArgumentException(CONFIG_FILENAME + "의 설정정보를 loading 하는 도중 오류가 발생!");
            } finally {
                if (inputStream != null) {
                    try { inputStream.close(); } catch (IOException e) { }
                }
            }
        }

    }

    /**
     * This initializer runs after the constructor body's assignments are made? No: field
     * initializers run before the constructor body, so the phase set above is kept.
     */
    private CPAPhase phase = null;

    public static CPAConfig getInstance() {
        return instance;
    }

    /**
     * SDK 실행 phase 정보를 리턴
     */
    public CPAPhase getPhase() {
        // Stays null only if construction did not finish, since both constructor branches assign a
        // phase.
        if (phase == null) {
            throw new NullPointerException("Phase 정보가 초기화 되지 않았습니다.");
        }
        return phase;
    }

    /**
     * MGC Web API 호출을 위한 host 정보를 리턴
     */
    public String getApiHost() {
            // Falls back to the built-in host when the file or the key is absent, because
            // properties then stays empty.
            return properties.getProperty(MGC_API_HOST_CONFIG_KEY, "http://api.cpa-sdk.example");
    }

    /**
     * MGC Web View 정보를 호출하기 위한 host 정보를 리턴
     */
    public String getWebHost() {
            return properties.getProperty(MGC_WEB_HOST_CONFIG_KEY, "http://m.cpa-sdk.example");
    }
}
