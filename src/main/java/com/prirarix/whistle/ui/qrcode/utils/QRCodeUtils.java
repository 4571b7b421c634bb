/*
 * Parses scanned text as JSON and, from its "code" object, takes a type and id into a
 * QRCodeResult. Plain text, bad JSON, a missing "code" object or a missing "type" all give OTHER
 * with id left null.
 */
package com.prirarix.whistle.ui.qrcode.utils;

import com.prirarix.baselib.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class QRCodeUtils {
    public static QRCodeResult parseQRCode(String strResult) {
        QRCodeResult retResult = new QRCodeResult();
        try {
            JSONObject jsonObj = new JSONObject(strResult);
            JSONObject codeObject = JsonUtils.getJSONObject(jsonObj, "code");
            if (codeObject == null || !codeObject.has("type")) {
                retResult.type = QRCodeType.OTHER;
            } else {
                retResult.type = QRCodeType.createByValue(JsonUtils.getString(codeObject, "type"));
                retResult.id = JsonUtils.getString(codeObject, "id");
            }
        } catch (JSONException e) {
            // For example, the text "hello" throws here, so the result is OTHER with no id.
            retResult.type = QRCodeType.OTHER;
            e.printStackTrace();
        }
        return retResult;
    }

    public static enum QRCodeType {
        OTHER("other");
        public String value;

        QRCodeType(String value) {
            this.value = value;
        }

        /**
         * Compares against each constant's value. OTHER is the only constant, so every input, null
         * included, ends as OTHER.
         */
        public static QRCodeType createByValue(String value) {
            for (QRCodeType type : values()) {
                if (type.value.equals(value)) {
                    return type;
                }
            }

			// 未匹配时返回OTHER，不返回null
			return OTHER;
        }
    }

    /**
     * Plain holder; id is set only when a type key was found.
     */
    public static final class QRCodeResult {
        public QRCodeType type;

        public String id;
    }
}
