// Stand-in for the WeChat SDK's IWXAPI (not served under this package): BirdActivity only declares a field of it.
package com.tencent.mm.sdk.openapi;

/**
 * Declares no methods here, while the WeChat SDK's IWXAPI declares methods such as sendReq.
 */
public interface IWXAPI {
}
