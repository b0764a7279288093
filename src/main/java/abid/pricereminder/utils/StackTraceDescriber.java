/*
 * Renders a throwable as its own text followed by each stack frame, with a comma after every
 * piece. The analytics parser method ignores its path argument and returns the same text.
 */
package abid.pricereminder.utils;

import com.google.android.gms.analytics.ExceptionParser;

public class StackTraceDescriber implements ExceptionParser {
    @Override
    public String getDescription(String path, Throwable t) {
        return describe(t);
    }

    public String describe(Throwable t) {
        StringBuilder builder = new StringBuilder();
        builder.append(t.toString()).append(",");
        for (StackTraceElement element : t.getStackTrace()) {
            builder.append(element.toString()).append(",");
        }
        return builder.toString();
    }
}
