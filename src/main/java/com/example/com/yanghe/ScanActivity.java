package com.example.com.yanghe;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * 扫描界面, opened by ScanActivity1 through IntentIntegrator.
 */
public class ScanActivity extends CaptureActivity {
}
