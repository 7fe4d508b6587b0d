package com.example.com.yanghe;

/**
 * Marks the receiving screens (ScanActivity1, SendActivity, SendActivity2).
 */
public interface IParamters {
}
