// Stand-in for FancyShowCaseView's FocusShape (the library is not served).
package me.toptas.fancyshowcase;

public enum FocusShape { CIRCLE, ROUNDED_RECTANGLE }
