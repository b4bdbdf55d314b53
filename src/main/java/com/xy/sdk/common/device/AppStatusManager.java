/*
 * Measures download speed from a remote list of endpoints and reports each result. start fetches a
 * text list and turns its lines into the shared cdnList array, which a background thread then
 * walks; for each entry it resolves the host and records the local and resolved addresses.
 * measureSpeed times a GET of the entry and, on success, fills in time, size and status before
 * reportCdn sends every field as query parameters. Each network step is an asynchronous Soul
 * callback, and a failure ends its chain with at most a printed stack trace.
 */
package com.xy.sdk.common.device;

import com.xy.sdk.network.bean.CdnEntity;
import com.ys.soul.Soul;
import com.ys.soul.callback.StringCallback;
import com.ys.soul.model.Response;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

public class AppStatusManager {

    private AppStatusManager() {
    }

    private static AppStatusManager instance;

    /**
     * Lazily creates the instance on the first call and returns the same one afterwards.
     */
    public static AppStatusManager getInstance() {
        if (instance == null) {
            instance = new AppStatusManager();
        }
        return instance;
    }

    /**
     * Written by the fetchCdnList callback and read by the worker thread in testAllCdns; each
     * successful fetch replaces the whole array.
     */
    String[] cdnList;

    /**
     * Sends the report and ignores the outcome: the success callback is empty and no error handler
     * is set.
     */
    private void reportCdn(CdnEntity cdnEntity) {
        Soul.loopGet("http://cdn-speed.example")
                .params("cdn", cdnEntity.getCdn())
                .params("url", cdnEntity.getUrl())
                .params("bodysize", cdnEntity.getBodysize())
                .params("response_time", cdnEntity.getResponse_time())
                .params("status_code", cdnEntity.getStatus_code())
                .params("client_ip", cdnEntity.getClient_ip())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                    }
                });
    }

    /*
     * 测速，成功后上报耗时
     */
    private void measureSpeed(final CdnEntity cdnEntity, String url) {
        String urlStr = url;
        if (!urlStr.startsWith("http")) {
            urlStr = "http://" + urlStr;
        }
        // Timestamp taken just before the request, so the measured time covers the whole round
        // trip up to the success callback.
        final long startTime = System.nanoTime();
        Soul.loopGet(urlStr)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        cdnEntity.setResponse_time((int) TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime));
                        // Size is the body's character count, not its byte count.
                        cdnEntity.setBodysize(response.body().length());
                        cdnEntity.setStatus_code(response.code());
                        reportCdn(cdnEntity);
                    }
                });

    }

    /**
     * 读取cdn文件列表
     */
    private void fetchCdnList() {
        Soul.loopGet("https://ops-cdn-speed.example/cdn.txt")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.code() == 200) {
                            try {
                                // Newlines become commas, so one-entry-per-line and
                                // comma-separated lists split the same way; split drops trailing
                                // empty pieces.
                                String cdnText = response.body().toString().replaceAll("\n", ",");
                                cdnList = cdnText.split(",");
                                testAllCdns();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });

    }

    /**
     * cdn测速
     */
    private void testAllCdns() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Each entry is handled on its own; an exception such as an unresolvable host is
                // printed and the loop moves to the next entry.
                for (int i = 0; i < cdnList.length; i++) {
                    CdnEntity cdnEntity = new CdnEntity();
                    try {
                        String[] split = cdnList[i].split("/");
                        // An entry made only of slashes splits to an empty array, and this return
                        // ends the whole thread, so later entries are not tested.
                        if (split == null || split.length < 1) {
                            return;
                        }
                        String hostUrl = split[0];
                        // Blocking DNS lookup, kept on this worker thread rather than the
                        // caller's.
                        InetAddress inetAddress = InetAddress.getByName(hostUrl);
                        cdnEntity.setClient_ip(substringAfter(InetAddress.getLocalHost().toString(), "/"));
                        cdnEntity.setCdn(substringAfter(inetAddress.toString(), "/"));
                        cdnEntity.setUrl(cdnList[i]);
                        measureSpeed(cdnEntity, cdnList[i]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }).start();
    }

    /**
     * If the separator is absent, indexOf gives -1, the substring starts at 0 and the whole string
     * is returned.
     */
    public String substringAfter(String str, String separator) {
        return str.substring(str.indexOf(separator) + 1);
    }

    /**
     * Returns at once; all work happens in callbacks and on the worker thread.
     */
    public void start() {
        fetchCdnList();
    }
}
