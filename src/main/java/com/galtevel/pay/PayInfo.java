/*
 * Holds one purchase record. Some fields come from constructor arguments and the rest come from
 * CoreConstants (game, market, platform, user, world, server, character) at construction time. It
 * is written to JSON with Gson for logs and storage, and it can travel through a Parcel; the
 * Parcel constructor reads fields in exactly the order writeToParcel writes them.
 * checkManualProcess is the only field that can change after construction.
 */
package com.galtevel.pay;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtevel.core.common.CoreConstants;
import com.google.gson.Gson;

public class PayInfo implements Parcelable {

    /** gameId*/public final int gameId;
    /** platformId*/public final int platformId;
    /** marketId*/public final int marketId;
    /** appCode */ public final String appCode;
    /** user_key */ public final String userKey;
    /** loginId */ public final String loginId;

    /** payMarketId */ public final int payMarketId;
    /** productId */ public final String productId;
    /** productType */ public final int productType;
    /** receipt */ public final String receipt;
    /** orderId */ public final String orderId;

    /**
     * isTestPay 0 normal, non-zero test
     */
    public final int isTestPay;
    /** worldCode */ public final int worldCode;
    /** serverCode */ public final int serverCode;
    /** char_key */ public final String charKey;
    /** trackingCode */ public final String trackingCode;

    /*체크 보류(메뉴얼) 요청 여부*/
    private int checkManualProcess;

    /** OptionDataResult */ public final String optionResult;


    /**
     * isTestPay is stored as given (0 normal, anything else test); GaltevelPay passes 0 or 1.
     */
    public PayInfo(String appCode, String productId, int isTestPay, String optionResult,
                   int payMarketId, String receipt, String trackingCode, String orderId, int productType, int checkManualProcess) {

        // CoreConstants values are copied now, so later changes to the user or server do not alter
        // an existing record.
        this.trackingCode = trackingCode;
        this.gameId = CoreConstants.GAME_ID;
        this.marketId = CoreConstants.MARKET_ID;
        this.platformId = CoreConstants.PLATFORM_ID;

        this.appCode = appCode;
        this.payMarketId = payMarketId;
        this.isTestPay = isTestPay;
        this.orderId = orderId;
        this.productId = productId;
        this.userKey = CoreConstants.USER_KEY;
        this.loginId = CoreConstants.USER_ID;

        this.receipt = receipt;
        this.worldCode = CoreConstants.WorldCode;
        this.serverCode = CoreConstants.ServerCode;
        this.charKey = CoreConstants.CharKey;

        this.productType = productType;
        this.checkManualProcess = checkManualProcess;

        this.optionResult = optionResult;

    }

    /**
     * GaltevelPay creates purchases with 0 and the placeholder log record for an empty read with
     * 1.
     */
    public int getCheckManualProcess() {
        return checkManualProcess;
    }

    public void setCheckManualProcess(int checkManualProcess) {
        this.checkManualProcess = checkManualProcess;
    }

    /**
     * Gson includes the private checkManualProcess too; GaltevelPay parses stored entries back
     * into this class with Gson, so field names act as the stored keys.
     */
    public String toJsonString() {
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        // Only the orderId is returned, so string concatenation and logging show just that id,
        // which may be null.
        return orderId;
    }

    @Override public int describeContents() {
    return 0;
}

    /**
     * Android requires a public static CREATOR on a Parcelable; it rebuilds instances through the
     * Parcel constructor.
     */
    public static final Creator CREATOR = new Creator() {
        @Override public PayInfo createFromParcel(Parcel in) {
            return new PayInfo(in);
        }

        @Override public PayInfo[] newArray(int size) {
            return new PayInfo[size];
        }


    };

    /**
     * Reads must follow writeToParcel's order field by field; a new field has to go at the same
     * position in both methods.
     */
    public PayInfo(Parcel in) {
        this.trackingCode = in.readString();
        this.gameId = in.readInt();
        this.marketId = in.readInt();
        this.platformId = in.readInt();
        this.appCode = in.readString();
        this.payMarketId = in.readInt();
        this.isTestPay = in.readInt();
        this.orderId = in.readString();
        this.productId = in.readString();
        this.userKey = in.readString();
        this.loginId = in.readString();
        this.receipt = in.readString();
        this.worldCode = in.readInt();
        this.serverCode = in.readInt();
        this.charKey = in.readString();

        this.productType = in.readInt();
        this.checkManualProcess = in.readInt();

        this.optionResult = in.readString();

    }

    /**
     * flags is ignored; the write order is the contract the Parcel constructor relies on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(trackingCode);
        dest.writeInt(gameId);
        dest.writeInt(marketId);
        dest.writeInt(platformId);
        dest.writeString(appCode);
        dest.writeInt(payMarketId);
        dest.writeInt(isTestPay);
        dest.writeString(orderId);
        dest.writeString(productId);
        dest.writeString(userKey);
        dest.writeString(loginId);
        dest.writeString(receipt);
        dest.writeInt(worldCode);
        dest.writeInt(serverCode);
        dest.writeString(charKey);

        dest.writeInt(productType);
        dest.writeInt(checkManualProcess);
        dest.writeString(optionResult);
    }
}
