/*
 * Sends measurement records to a data server and reads them back over plain HTTP with JSON bodies.
 * Each public call builds its URL from the base fixed in the constructor and goes through open, or
 * through request, which also sends the body and reads the reply. I/O and parse failures become a
 * neutral result (-1, false or an empty container) instead of an exception. Records are turned
 * into JSON objects by toJson and back by fromJson, keyed by the local table's column names. The
 * base URL is the only shared state, so the calls need no particular order. Each call waits up to
 * the timeout for connecting and again for reading.
 */
package cn.dorrerio.cd96.persenter;

import android.util.SparseBooleanArray;

import cn.dorrerio.cd96.bin.MeasData;
import cn.dorrerio.cd96.db.CD96DbSchema.MeasDataTable.Cols;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 数据服务器连接：测试连接、上传测量数据、查询是否已上传、下载测量数据（HTTP + JSON）
 */
public class ServerConnect {
    /**
     * Milliseconds, applied by open to both the connect timeout and the read timeout of every
     * connection.
     */
    private static final int TIMEOUT = 5000;

    /**
     * Holds no trailing slash; every path handed to open begins with "/", so the two join cleanly.
     */
    private String mBaseUrl;

    /**
     * @param address 服务器地址（内置服务器时含端口）
     * @param port    端口，为空时只用地址
     */
    public ServerConnect(String address, String port) {
        mBaseUrl = "http://" + address + (port == null || port.isEmpty() ? "" : ":" + port) + "/cd96";
    }

    /**
     * 测试服务器，返回HTTP状态码，连接失败返回-1
     */
    public int testConnect() {
        try {
            // getResponseCode is what actually sends the request.
            HttpURLConnection connection = open("/test", "GET");
            int code = connection.getResponseCode();
            connection.disconnect();
            // Any status is passed back unchanged, 404 and 500 included, so callers must compare
            // it with 200 themselves; only an IOException such as an unreachable host or a timeout
            // yields -1.
            return code;
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * 上传测量数据，服务器保存成功返回true
     */
    public boolean uploadMeasData(List<MeasData> measDatas) {
        try {
            // The whole list goes in one POST as a JSON array of objects; an empty list sends
            // "[]".
            JSONArray records = new JSONArray();
            for (MeasData measData : measDatas) {
                records.put(toJson(measData));
            }
            // True means only that the server answered 200; the reply body is not inspected.
            return request("/upload", records.toString()) != null;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * 查询每条测量数据是否已在服务器上，按给出的顺序每条一个标志；失败时为空
     */
    public SparseBooleanArray getIsUpload(List<MeasData> measDatas) {
        // Keys are positions 0..n-1 in measDatas, not record ids, so callers pair each flag with a
        // record by index.
        SparseBooleanArray isUpload = new SparseBooleanArray();
        JSONArray uuids = new JSONArray();
        for (MeasData measData : measDatas) {
            // Only the UUID strings go to the server, in list order, which is what makes the index
            // pairing work.
            uuids.put(measData.getUUID().toString());
        }
        String response = request("/isupload", uuids.toString());
        if (response != null) {
            try {
                JSONArray flags = new JSONArray(response);
                // The loop follows the length of the server's array, not the list size. A shorter
                // reply leaves later positions absent, and SparseBooleanArray.get returns false
                // for them.
                for (int i = 0; i < flags.length(); i++) {
                    isUpload.put(i, flags.getBoolean(i));
                }
            } catch (JSONException e) {
                // A malformed reply or a non-boolean entry throws away flags already set, so the
                // result is all or nothing.
                isUpload.clear();
            }
        }
        // A non-200 answer or an I/O failure also returns an empty array, the same as an empty
        // input list.
        return isUpload;
    }

    /**
     * 下载服务器上的全部测量数据；失败时为空列表
     */
    public List<MeasData> downloadMeasData() {
        List<MeasData> measDatas = new ArrayList<>();
        // A null body makes request use GET.
        String response = request("/download", null);
        if (response != null) {
            try {
                JSONArray records = new JSONArray(response);
                for (int i = 0; i < records.length(); i++) {
                    // fromJson throws JSONException when a required field is missing or has the
                    // wrong type, and IllegalArgumentException when the UUID string is malformed.
                    measDatas.add(fromJson(records.getJSONObject(i)));
                }
            } catch (JSONException | IllegalArgumentException e) {
                // One bad record empties the whole result, so callers never receive a partial
                // download.
                measDatas.clear();
            }
        }
        return measDatas;
    }

    /**
     * Only configures the connection; no traffic happens until the output stream or the response
     * code is requested.
     */
    private HttpURLConnection open(String path, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(mBaseUrl + path).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        // An unsupported method name throws ProtocolException, which is an IOException that
        // callers already catch.
        connection.setRequestMethod(method);
        return connection;
    }

    // 发送请求（body为空时用GET），返回200时的应答文本，否则返回null
    private String request(String path, String body) {
        try {
            HttpURLConnection connection = open(path, body == null ? "GET" : "POST");
            if (body != null) {
                // setDoOutput has to be set before getOutputStream is called, or that call throws.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // Closing the stream completes the body before the response code is read.
                try (OutputStream os = connection.getOutputStream()) {
                    os.write(body.getBytes("UTF-8"));
                }
            }
            // Only 200 counts as success; 201 or 204 also give null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream is = connection.getInputStream()) {
                byte[] buff = new byte[4096];
                int n;
                // Copies 4096-byte chunks until the stream ends, so a reply of any length is
                // gathered whole.
                while ((n = is.read(buff)) > 0) {
                    out.write(buff, 0, n);
                }
            }
            connection.disconnect();
            // Decoding happens once, after all bytes are collected, so a multi-byte UTF-8
            // character split across two chunks stays intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The keys are the database column-name constants, so the server sees the same field names as
     * the local table. The UUID is sent as its string form and the measured values as the single
     * string from getMeasDataString.
     */
    private JSONObject toJson(MeasData measData) throws JSONException {
        JSONObject record = new JSONObject();
        record.put(Cols.UUID, measData.getUUID().toString());
        record.put(Cols.MEAS_POINT, measData.getMeasPoint());
        record.put(Cols.MEAS_DATE, measData.getMeasDate());
        record.put(Cols.USE_METER, measData.getUserMeter());
        record.put(Cols.MEAS_AIM, measData.getMeasAim());
        record.put(Cols.MEAS_USER, measData.getMeasUser());
        record.put(Cols.MEAS_DEPARTMENT, measData.getDepartment());
        record.put(Cols.MEAS_ITEM_CODE, measData.getMeasItemCode());
        record.put(Cols.MEAS_ITEM_MODE, measData.getMeasMode());
        record.put(Cols.MEAS_ITEM_MEAS_DATA_COUNT, measData.getMeasDataCount());
        record.put(Cols.MEAS_DATA, measData.getMeasDataString());
        return record;
    }

    /**
     * UUID, date, item code, mode, count and data are read with getString, getLong or getInt and
     * throw if missing or mistyped. The text fields use optString, which gives "" when absent.
     */
    private MeasData fromJson(JSONObject record) throws JSONException {
        // The record keeps the server's UUID; UUID.fromString throws IllegalArgumentException for
        // a malformed one, which downloadMeasData catches.
        MeasData measData = new MeasData(UUID.fromString(record.getString(Cols.UUID)));
        measData.setMeasPoint(record.optString(Cols.MEAS_POINT));
        measData.setMeasDate(record.getLong(Cols.MEAS_DATE));
        measData.setUserMeter(record.optString(Cols.USE_METER));
        measData.setMeasAim(record.optString(Cols.MEAS_AIM));
        measData.setMeasUser(record.optString(Cols.MEAS_USER));
        measData.setDepartment(record.optString(Cols.MEAS_DEPARTMENT));
        measData.setMeasItemCode(record.getInt(Cols.MEAS_ITEM_CODE));
        measData.setMeasMode(record.getInt(Cols.MEAS_ITEM_MODE));
        measData.setMeasDataCount(record.getInt(Cols.MEAS_ITEM_MEAS_DATA_COUNT));
        measData.setMeasDataString(record.getString(Cols.MEAS_DATA));
        return measData;
    }
}
