package com.zalnenia.winner.bean.home;

import java.util.List;

/**
 * Data of the "AP" section: the function icons.
 */
public class Functions {

    private List<Function> functions;

    public List<Function> getFunctions() {
        return functions;
    }
}
