/*
 * Nests two concrete subclasses of OpenAPIResponse that fix its type parameter to LiveDetail and
 * to LibVersion.
 */
package com.youku.player.base.entity.openapi;

import com.youku.player.base.entity.LibVersion;
import com.youku.player.base.entity.LiveDetail;

public class OpenAPIWrap {

    public static class LiveDetailWrap extends OpenAPIResponse<LiveDetail> {}

    public static class LibVersionWrap extends OpenAPIResponse<LibVersion> {}
}
