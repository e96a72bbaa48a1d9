package br.com.ralbenia.cliente.layout;

/**
 * Told which compound drawable of a field was tapped.
 */
public interface DrawableClickListener {

    enum DrawablePosition {TOP, BOTTOM, LEFT, RIGHT}

    void onClick(DrawablePosition target);

}
