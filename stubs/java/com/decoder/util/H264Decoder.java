// Stand-in for the native H.264 software decoder: only named as the type of an unused field.
package com.decoder.util;

public class H264Decoder {
}
