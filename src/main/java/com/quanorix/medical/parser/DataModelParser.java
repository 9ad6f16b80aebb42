package com.quanorix.medical.parser;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.quanorix.medical.model.DataItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Class which parse data and return collection of DataItem objects.
 */
public final class DataModelParser {

    private Context mContext;
    private List<DataItem> mResultList;
    private ParserListener mParseListener;
    private JsonArray mParseArray;

    private final int EVENT_START_PARSE = 0;
    private final int EVENT_ELEMENT_PARSE = 1;
    private final int EVENT_FINISH_PARSE = 2;
    private final int EVENT_PARSER_FAILED = 3;

    /*
     * Runnable implementation which parse data passed through
     * parse function and send them to Main Thread by EVENT Handler.
     */
    private final Runnable mParserRunnable = new Runnable() {
        @Override
        public void run() {

            try {
                mParseHandler.sendEmptyMessage(EVENT_START_PARSE);

                // Non-object elements are skipped silently, so the result list can be shorter than
                // the array.
                for (JsonElement element : mParseArray) {

                    if (element.isJsonObject()) {
                        DataItem parsedElement = DataItem.buildItem(element.getAsJsonObject());
                        mResultList.add(parsedElement);
                        Message msg = mParseHandler.obtainMessage(EVENT_ELEMENT_PARSE, parsedElement);
                        mParseHandler.sendMessage(msg);
                    }
                }

                // Called on the worker thread before the finish message is posted, so it runs
                // before onParseFinished on the main thread.
                mParseListener.onParseFinishedBackgroundThread(mResultList);

                mParseHandler.sendEmptyMessage(EVENT_FINISH_PARSE);
            } catch (Exception e) {
                // Any exception stops the loop; items already parsed stay in mResultList and their
                // element messages may already be queued.
                mParseHandler.sendEmptyMessage(EVENT_PARSER_FAILED);
            }
        }
    };


    /*
     * Handler is responsible for passing parse event from
     * background thread to UI Thread.
     */
    private Handler mParseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case EVENT_START_PARSE:
                    mParseListener.onParseStarted();
                    break;

                case EVENT_ELEMENT_PARSE:
                    DataItem obj = (DataItem) msg.obj;
                    mParseListener.onElementParsed(obj);
                    break;

                case EVENT_FINISH_PARSE:
                    mParseListener.onParseFinished(mResultList);
                    break;

                case EVENT_PARSER_FAILED:
                    mParseListener.onParseFailed();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Default constructor
     *
     * @param _context - application context
     */
    public DataModelParser(final Context _context) {
        mContext = _context;
        // The list is created once and never cleared, so a second parseResult appends to the first
        // results and shares the list across threads.
        mResultList = new ArrayList<>();
    }


    /**
     * Method started parse result passed through argument.
     *
     * @param _jsonResult - data to parse
     * @param _parseListener - implementation of parse listener
     */
    public void parseResult(final JsonArray _jsonResult, final ParserListener _parseListener) {
        mParseArray = _jsonResult;
        mParseListener = _parseListener;
        new Thread(mParserRunnable).start();
    }

}
