/*
 * Captures everything Test.main prints by pointing System.out at a UTF-8 buffer, then compares the
 * whole output, line breaks included, with one exact string.
 */
package com.example.com.yanghe;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Test.main prints its sample lines.
 */
public class TestMainTest {

    @org.junit.Test
    public void mainPrintsItsSampleLines() throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            Test.main(new String[0]);
        } finally {
            // Restoring the console stream in finally keeps later tests printing normally even
            // when main throws.
            System.setOut(console);
        }
        assertEquals("参数birthday的首字母是1\nzhang sanUTF-8编码长度:1\n1000110,1.5\n2.0\n", out.toString("UTF-8"));
    }
}
