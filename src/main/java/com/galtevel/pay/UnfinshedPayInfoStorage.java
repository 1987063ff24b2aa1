package com.galtevel.pay;

import android.content.Context;
import android.util.Base64;

import com.galtevel.core.common.CLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 미처리 구매내역 저장소.<br/>
 * 
 * 결제시도는 했지만 서버 전송이 완료되지 않은 결제 데이타를 저장해 놓고, 이 후에 처리할 수 있도록 한다.
 * 
 */
public class UnfinshedPayInfoStorage {
    private final String tag = "UnfinshedPayInfoStorage";
    private File file;

    public UnfinshedPayInfoStorage(Context context, int payType) {
        File dir = new File(context.getFilesDir(), "galtevel/pay/");
        file = new File(dir, "unfinshed_payinfos_" + payType);
        // The directory is created before any write, since FileOutputStream cannot create missing
        // parent directories.
        if (dir.exists() == false) {
            dir.mkdirs();
        }

        // A new file is seeded so that read() has something to decode; this seed is an object, not
        // an array, so the first read() fails to parse it and rewrites the file as an empty array.
        if (file.exists() == false) {
            try {
                write(new JSONObject().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The whole file is replaced on every call, so callers must pass the complete list and not
     * just one entry; the content is stored Base64-encoded.
     */
    private void write(String data) throws Exception {
        CLog.d(tag, "[write]" + data);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(Base64.encode(data.getBytes(), Base64.DEFAULT));
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e2) {

                }
            }
        }
    }

    /**
     * 미처리 결제정보를 저장한다.<br/>
     * 결제완료 후 결제정보가 CP 서버에 정상적으로 전송되지 않은 경우에 보관하기 위해서 사용된다.
     * 저장시 내부 값인 checkManualProcess가 1로 설정된다.
     * 
     * @param payInfo
     *            저장할 결제정보
     */
    public void putWithCheckManualProcess(PayInfo payInfo) {
        // This is a read-modify-write with no locking, so two concurrent puts on the same payType
        // can lose one entry.
        JSONArray array = read();
        try {
            // The flag is set on the caller's PayInfo before serialization, so the caller's object
            // is also changed.
            payInfo.setCheckManualProcess(1);
            array.put(new JSONObject(payInfo.toJsonString()));
            write(array.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 저장된 결제정보를 JSONArray 로 반환한다.
     */
    public JSONArray read() {
        // If opening or reading fails, datas stays null and the method falls through to the empty
        // default, which then overwrites the file.
        byte[] datas = null;

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // available() is used as the file size, and a single read() call is assumed to fill
            // the whole buffer.
            datas = new byte[fis.available()];
            fis.read(datas);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e2) {

            }
        }// try

        // Any decode or parse failure gives null here and leads to the reset below, so unreadable
        // stored content is discarded and not kept.
        JSONArray result = null;
        if (datas != null) {
            try {
                String data = new String(Base64.decode(datas, Base64.DEFAULT));
                CLog.d(tag, "[read]" + data);
                result = new JSONArray(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }// if: 정상 읽기

        // 파싱에 오류가 났거나, 빈 값인 경우 기본값을 만들어서 반환한다.
        if (null == result) {
            result = new JSONArray();

            // 새로 만들어진 기본 값을 저장해 놓는다.
            try {
                write(result.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }// if: result == null

        return result;
    }


    /**
     * orderId 에 해당하는 미처리 결제정보를 삭제하고 json string 형태로 반환한다. 해당하는 결제정보가 없다면 null 을 반환한다.
     * 
     * @param orderId
     *            삭제 대상 결제정보의 orderId 값
     */
    public String remove(String orderId) {
        // Every entry whose orderId matches is dropped, and the last match is returned; entries
        // without an orderId are also dropped, since getString throws for them.
        String result = null;

        JSONArray datas = read();

        List<JSONObject> newDatas = new ArrayList<JSONObject>();
        String strOrderId;
        for (int i = 0; i < datas.length(); i++) {
            try {
                JSONObject data = datas.getJSONObject(i);
                strOrderId = data.getString("orderId");
                if (strOrderId.equals(orderId)) {
                    result = data.toString();
                } else {
                    newDatas.add(data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The file is rewritten only when something matched, so removing an unknown orderId leaves
        // the file untouched.
        if (result != null) {
            JSONArray array = new JSONArray();
            for (JSONObject object : newDatas) {
                array.put(object);
            }

            try {
                write(array.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
