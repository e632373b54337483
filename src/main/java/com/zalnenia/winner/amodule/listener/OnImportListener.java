/*
 * Callback that receives a raw list of selected ids to import.
 */
package com.zalnenia.winner.amodule.listener;

import java.util.List;

public interface OnImportListener {
    void onImport(List ids);
}
