// Stand-in for the Millennial Media SDK: what listeners are told about.
package com.millennialmedia.android;

public interface MMAd {
}
