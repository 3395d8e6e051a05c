// Stand-in for the Millennial Media SDK: an ad request.
package com.millennialmedia.android;

public class MMRequest {
}
