package com.quanorix.medical.parser;

import com.quanorix.medical.model.DataItem;

import java.util.List;

/**
 * Interface form class which parse give data and return
 * collection of DataItem objects.
 */
public interface ParserListener {

    /**
     * Invoke when parsed is started.
     */
    void onParseStarted();

    /**
     * Invoke every time when item was parsed
     *
     * @param _data - parse data
     */
    void onElementParsed(final DataItem _data);

    /**
     * Invoke when parser has finished parsing
     *
     * @param _resultList - parse data
     */
    void onParseFinished(List<DataItem> _resultList);

    /**
     * Invoke from background thread when parser has finished parsing
     *
     * @param _resultList - parse data
     */
    void onParseFinishedBackgroundThread(List<DataItem> _resultList);

    /**
     * Invoke when parser failed
     */
    void onParseFailed();

}
