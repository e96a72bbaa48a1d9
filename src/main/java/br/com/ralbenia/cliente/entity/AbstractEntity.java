package br.com.ralbenia.cliente.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Common part of the server responses: a result code, a message and an optional alert. The
 * AlertData field shares the nested type's name.
 */
public class AbstractEntity implements Serializable {
    public int Result;
    public String Message;
    public AlertData AlertData;
    /** Options offered with a login Result 5, shown by ProgressAppCompatActivity.navigationModalData. */
    public NavigationData NavigationData;

    public static class AlertData implements Serializable {
        public FullScreenData fullScreenData;

        public static class FullScreenData implements Serializable {
            public String title;
            public String message;
            public String okTitle;
            public String image;
            public Navigation navigation;
        }
    }

    /**
     * A service id and the value handed to it; navId is text, "0" or empty meaning none.
     */
    public static class Navigation implements Serializable {
        public int id;
        public String navId;
    }

    public static class NavigationData implements Serializable {
        public ModalData modalData;

        public static class ModalData implements Serializable {
            public String title;
            public String message;
            public List<Options> options;

            public static class Options implements Serializable {
                public String text;
                public Navigation navigation;
            }
        }
    }
}
