/*
 * Lists widget kinds: none, text, list box, combo box and signature.
 */
package com.quanorix.medical.pdf;

public enum WidgetType { NONE, TEXT, LISTBOX, COMBOBOX, SIGNATURE };
