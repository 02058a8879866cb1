/*
 * Subclass of CustomCaptureActivity that adds no members and inherits all its behaviour.
 */
package com.welrelin.android_opcenteryard.scannerActivites;

public class CaptureActivityAnyOrientation extends CustomCaptureActivity {
}
