package com.ea.game;

/**
 * The type of MenuView's background style, which nothing sets.
 */
class Style {
}
