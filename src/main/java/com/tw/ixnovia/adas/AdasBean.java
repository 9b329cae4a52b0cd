package com.tw.ixnovia.adas;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarilio.adasIntegration.data.KyBaseData;
import com.drarilio.adasIntegration.data.KyEventData;
import com.drarilio.data.DrawInfo;

/**
 * One frame's ADAS outcome as sent to AdasService listeners, in one form for every engine:
 * retCode is the engine's return code (0 = a result; -1 when there was no result at all) and
 * warnType holds the warning bits of KyBaseData.AlgoAdasWarnType (FCW 0x01, LDW_L 0x08,
 * LDW_R 0x10, STOP_GO 0x400, ...).
 */
public class AdasBean implements Parcelable {
    private int retCode;
    private int warnType;

    /**
     * A null result (the engine gave nothing) becomes retCode -1 with no warning.
     */
    public AdasBean(KyEventData.AlgoEventData algoEventData) {
        if (algoEventData == null) {
            retCode = -1;
            warnType = 0;
        } else {
            retCode = algoEventData.ret_code;
            warnType = algoEventData.algoWarnType;
        }
    }

    private AdasBean(int retCode, int warnType) {
        this.retCode = retCode;
        this.warnType = warnType;
    }

    protected AdasBean(Parcel in) {
        retCode = in.readInt();
        warnType = in.readInt();
    }

    /**
     * Builds the bits from the v7a engine's states with the same rules AdasModelV7a warns on:
     * lane state 1 is left and 2 right, forward-car state 3 is a collision warning, and a stop-go
     * result of 1 is a stop-go warning.
     */
    public static AdasBean toAdasBean(DrawInfo drawInfo, int stopGoResult) {
        int warnType = 0;
        if (drawInfo.getLdwResults() != null) {
            if (drawInfo.getLdwResults().getState() == 1) {
                warnType |= KyBaseData.AlgoAdasWarnType.ALGO_ADAS_WARN_TYPE_LDW_L.getValue();
            } else if (drawInfo.getLdwResults().getState() == 2) {
                warnType |= KyBaseData.AlgoAdasWarnType.ALGO_ADAS_WARN_TYPE_LDW_R.getValue();
            }
        }
        if (drawInfo.getFcwResults() != null && drawInfo.getFcwResults().getState() == 3) {
            warnType |= KyBaseData.AlgoAdasWarnType.ALGO_ADAS_WARN_TYPE_FCW.getValue();
        }
        if (stopGoResult == 1) {
            warnType |= KyBaseData.AlgoAdasWarnType.ALGO_ADAS_WARN_TYPE_STOP_GO.getValue();
        }
        return new AdasBean(0, warnType);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(retCode);
        dest.writeInt(warnType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AdasBean> CREATOR = new Creator<AdasBean>() {
        @Override
        public AdasBean createFromParcel(Parcel in) {
            return new AdasBean(in);
        }

        @Override
        public AdasBean[] newArray(int size) {
            return new AdasBean[size];
        }
    };
}
