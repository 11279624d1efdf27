package com.ea.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * The menu screens, each a MenuView: the language list, the main menu and what it reaches (play,
 * continue, options, language, exit). Keys, frames and drawing come from Resources; MenuView's
 * events come back through Resources.sendEvent to notifyEvent.
 */
final class ScreenManager {
    static final int MAIN = 1;
    static final int PLAY = 2;
    static final int OPTIONS = 3;
    static final int LANGUAGE = 15;
    /** Item ids, which are also the ids of their texts. */
    static final int ITEM_PLAY = 10;
    static final int ITEM_CONTINUE = 11;
    static final int ITEM_OPTIONS = 12;
    static final int ITEM_LANGUAGE = 13;
    static final int ITEM_EXIT = 14;
    static final int ITEM_SOUND = 30;
    static final int TEXT_OFF = 31;
    static final int TEXT_MAIN_TITLE = 20;
    static final int TEXT_PLAY_TITLE = 21;
    static final int TEXT_OPTIONS_TITLE = 22;
    static final int TEXT_LANGUAGE_TITLE = 23;
    /** The menu image bank: its frames, its animations, and the animation of each icon. */
    static final int BANK_FRAMES = 100;
    static final int BANK_ANIMATIONS = 101;
    static final int ICON_MARKER = 0;
    static final int ICON_UP = 1;
    static final int ICON_DOWN = 2;
    static final int ICON_VALUE_LEFT = 3;
    static final int ICON_VALUE_RIGHT = 4;
    static int currentSubScreenId;
    static MenuView view;
    private static Resources owner;
    private static AnimationPlayer imageBank;
    private static boolean menuActive;
    /**
     * -1 means no frame yet, so the first update adds no time.
     */
    private static int lastTime = -1;

    static void init(Resources resources) {
        owner = resources;
        imageBank = new AnimationPlayer();
        imageBank.loadFrame(BANK_FRAMES, 0, 0, true);
        imageBank.load(new DataInputStream(new ByteArrayInputStream(aa.readResource(BANK_ANIMATIONS))));
    }

    /** Builds the screen's MenuView; leaving the options keeps their settings. */
    static void setScreen(int id) {
        // Only leaving the options saves. Rebuilding the options screen itself does not.
        if (currentSubScreenId == OPTIONS && id != OPTIONS) {
            Resources.saveSettings();
        }
        currentSubScreenId = id;
        MenuView menu = new MenuView();
        menu.setCapacity(r.ENTRIES);
        menu.setFonts(Resources.getFont(0), Resources.getFont(1), Resources.getFont(2));
        menu.setImageBank(imageBank);
        menu.setSelectedIcons(-1, ICON_MARKER);
        menu.setUpDownIcons(ICON_UP, ICON_DOWN);
        menu.setLeftIcons(ICON_VALUE_LEFT, ICON_VALUE_RIGHT);
        menu.setVerticalMode(0);
        menu.setCommandSink(owner);
        menu.setFixedBounds(true);
        menu.setAnchor(10, 10);
        menu.setMinSize(210, 0);
        menu.setMaxSize(220, 300);
        // Only the play list stops at its ends.
        menu.setWrap(id != PLAY, false);
        switch (id) {
            case LANGUAGE:
                menu.setTitleText(TEXT_LANGUAGE_TITLE);
                for (int i = 0; i < Resources.getLanguageCount(); ++i) {
                    // negative ids are the languages' own names
                    menu.addItem(i, -1 - i, 0);
                }
                break;
            case PLAY:
                menu.setTitleText(TEXT_PLAY_TITLE);
                for (int i = 0; i < r.ENTRIES; ++i) {
                    boolean open = isOpen(i);
                    // Open entries take texts from 9000 on and locked ones from 9100 on. Example:
                    // entry 2 shows 9002 or 9102.
                    menu.addItem(i, (open ? 9000 : 9100) + i, 0);
                    if (!open) {
                        // Seven ints per item. Index i * 7 + 6 is item i's last int, which holds
                        // because items here are added in order from 0.
                        menu.itemData[i * 7 + 6] = GameUtil.setFlag(menu.itemData[i * 7 + 6], 3, false);
                    }
                }
                break;
            case OPTIONS:
                menu.setTitleText(TEXT_OPTIONS_TITLE);
                // The value shows 1 when setting 6 is nonzero, otherwise 0.
                menu.addEntry(4, ITEM_SOUND, ITEM_SOUND, TEXT_OFF, 2, Resources.getSetting(6) != 0 ? 1 : 0, 0);
                break;
            default:
                menu.setTitleText(TEXT_MAIN_TITLE);
                menu.addItem(ITEM_PLAY, ITEM_PLAY, 0);
                // Continue is listed only when the current slot holds a save.
                if (r.hasSave(Resources.getSlot())) {
                    menu.addItem(ITEM_CONTINUE, ITEM_CONTINUE, 0);
                }
                menu.addItem(ITEM_OPTIONS, ITEM_OPTIONS, 0);
                menu.addItem(ITEM_LANGUAGE, ITEM_LANGUAGE, 0);
                menu.addItem(ITEM_EXIT, ITEM_EXIT, 0);
                break;
        }
        menu.layout();
        view = menu;
    }

    /** Entry 0 and each unlocked entry can be chosen. */
    private static boolean isOpen(int entry) {
        return entry == 0 || Resources.isFlagSet(entry);
    }

    static boolean isMenuActive() {
        return menuActive;
    }

    /** A menu that takes the screen starts the countdown to the menu sound. */
    static void setMenuActive(boolean active) {
        menuActive = active;
        if (active) {
            Resources.checkResume();
        }
    }

    /** The right soft key goes back one screen; the main menu has none before it. */
    static void handleBackKey(int keyCode) {
        // -7 is the raw right soft key code, the one mapKey turns into KEY_SOFT_RIGHT.
        if (keyCode == -7 && currentSubScreenId != MAIN) {
            setScreen(MAIN);
        }
    }

    /** The right soft key's release is taken by handleBackKey's press. */
    static boolean handleSoftKeyRight(int keyCode) {
        return keyCode == -7;
    }

    /** A mapped key as MenuView's key: 0 select, 1 down, 2 up, 3 and 4 the value. */
    static void handleKeyInput(int key) {
        // One action per key, fire first, so a key carrying several bits moves nothing else.
        if ((key & aa.KEY_FIRE) != 0) {
            view.handleKey(0);
        } else if ((key & aa.KEY_DOWN) != 0) {
            view.handleKey(1);
        } else if ((key & aa.KEY_UP) != 0) {
            view.handleKey(2);
        } else if ((key & aa.KEY_RIGHT) != 0) {
            view.handleKey(3);
        } else if ((key & aa.KEY_LEFT) != 0) {
            view.handleKey(4);
        }
    }

    static void updateFrame(int time) {
        if (lastTime != -1) {
            // Adds the milliseconds since the last frame. Example: frames at 1000 and 1033 add 33.
            // notifyEvent resets the timer when the selection moves.
            view.animTimer += time - lastTime;
        }
        lastTime = time;
    }

    static void render(GraphicsContext graphics) {
        // Opaque black, so fillRect takes the plain fill and not the blended one.
        graphics.fillRect(null, 0xFF000000);
        view.paint(graphics);
    }

    static void drawBorder(GraphicsContext graphics, Helper rect) {
        // Opaque too, so no image is built for the border.
        graphics.fillRect(rect, 0xFF10305A);
        graphics.drawRect(rect, 0xFFFFFFFF);
    }

    /** No screen here uses the alternate (red) display mode. */
    static int getDisplayMode() {
        return 0;
    }

    /** MenuView's events: 0 an item chosen, 2 the selection moved, 4 a value changed. */
    static void notifyEvent(int event, int id, int value) {
        if (event == 2) {
            view.animTimer = 0;
        } else if (event == 4 && id == ITEM_SOUND) {
            Resources.setSetting(6, value);
            // Off stops the sound at once; On starts the countdown to it again.
            if (value == 0) {
                Resources.cancelTimer();
            } else {
                Resources.checkResume();
            }
        } else if (event == 0) {
            choose(id);
        }
    }

    private static void choose(int id) {
        switch (currentSubScreenId) {
            case LANGUAGE:
                Resources.selectLanguage(id);
                // The slot follows the new language before settings are saved. The main menu is
                // then rebuilt in it.
                r.refreshSlot();
                Resources.saveSettings();
                setScreen(MAIN);
                return;
            case PLAY:
                // A locked entry chosen does nothing.
                if (isOpen(id)) {
                    Resources.startGame(id, id + 1, 0, true, -1);
                    // The menu stays active only when no game was made.
                    menuActive = Resources.getGame() == null;
                }
                return;
            case MAIN:
                break;
            default:
                return;
        }
        switch (id) {
            case ITEM_PLAY:
                setScreen(PLAY);
                break;
            case ITEM_CONTINUE:
                if (Resources.loadGame()) {
                    owner.restoreGame();
                    menuActive = false;
                }
                break;
            case ITEM_OPTIONS:
                setScreen(OPTIONS);
                break;
            case ITEM_LANGUAGE:
                setScreen(LANGUAGE);
                break;
            case ITEM_EXIT:
                Resources.setExiting(true);
                // The reason is printed before exit ends the MIDlet.
                Resources.midlet.setExitReason("exit No Error");
                Resources.midlet.exit(0);
                break;
        }
    }
}
