/*
 * Hands an already-rendered file at a given path to the Android print framework. onLayout reports
 * the page count passed to the constructor, and onWrite then copies the file's bytes unchanged
 * into the destination the framework supplies. The file must therefore already hold the pages that
 * count describes.
 */
package com.obrevio.famcal.adapter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressLint("NewApi")
public class PrintAdapter extends PrintDocumentAdapter {
   private String path;
   private int pageCount = 1;
    public PrintAdapter(String p,int count){
        path=p;
        pageCount = count;
    }

    @Override
    public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
        InputStream input = null;
        OutputStream output = null;

        try {
            Log.e("pdf path",""+path);
            input = new FileInputStream(new File(path));
            output = new FileOutputStream(destination.getFileDescriptor());

            // Copies in 1 KB chunks until read returns -1 at the end of the file.
            byte[] buf = new byte[1024];
            int bytesRead;

            while ((bytesRead = input.read(buf)) > 0) {
                output.write(buf, 0, bytesRead);
            }

            // The whole file is written whatever ranges were requested, so all pages are reported.
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

        } catch (FileNotFoundException ee){
            ee.printStackTrace();
            callback.onWriteFailed(ee.toString());
        } catch (Exception e) {
            e.printStackTrace();
            callback.onWriteFailed(e.toString());
        } finally {
            // Closing runs after the callback has already reported the result; a failure to close
            // is only printed.
            try {
                // either stream may be missing if opening failed
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {
        // A cancelled layout is reported as such, and no document info is built.
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        PrintDocumentInfo pdi = new PrintDocumentInfo.Builder("OK").setContentType(PrintDocumentInfo.CONTENT_TYPE_UNKNOWN).setPageCount(pageCount).build();
        // Passing true marks the layout as changed, telling the framework the content must be
        // written for these attributes.
        callback.onLayoutFinished(pdi, true);
    }
}
