// Stand-in for the Jumptap ad SDK's checked JtException (a banner view that cannot be built); the real SDK is not available.
package com.jumptap.adtag.utils;

public class JtException extends Exception {
}
