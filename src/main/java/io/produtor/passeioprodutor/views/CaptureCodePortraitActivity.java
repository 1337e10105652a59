package io.produtor.passeioprodutor.views;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The QR scanner, held in portrait by the manifest.
 */
public class CaptureCodePortraitActivity extends CaptureActivity {
}
