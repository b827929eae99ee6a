/*
 * Game-specific callbacks that a generic screen framework (GameBase) invokes to run the game's
 * menus, splash screens, ad pages, purchase panel and gameplay screens. The constructor loads the
 * two progress slots and the settings record. onLoadView and unloadViews create and release
 * per-view objects, enterScreen configures each screen widget and its softkeys, and handleKey,
 * onInput, paintScreen and paintOverlay then drive that screen frame by frame. onScript applies
 * menu actions to the current profile's progress and saves it. State is shared through GameBase
 * statics (profile, progress, screenId, fonts) and statics of Menu, Gameplay, AdPages and
 * LevelView.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * GameBase supplies the shared statics (profile, the two-element progress array, screenId, fonts,
 * selectedItem) that this class reads and writes; the fields below hold what belongs to this scene
 * instance.
 */
public final class GameScene extends GameBase {

    /**
     * The canvas passed to the constructor; this class uses it only to switch the language.
     */
    private RollRush game;

    /**
     * Updated and fed keys on screen 47, and updated in the background on screen 52; it is reset
     * when script 5 or 7 picks a mode.
     */
    private Menu menu;

    /**
     * Created when view 5 loads and played on screen 39 until it finishes; unloadViews(5) drops
     * it.
     */
    private Animation hud;

    /**
     * Full-screen window built when view 10 loads and painted under the logo on screen 40.
     */
    private Window overlay;

    /**
     * Countdown in milliseconds for screen 40, set to 5000 on entry; the back key sets it to 0,
     * which also ends screen 39.
     */
    private int timeLeft = 3000;

    /**
     * Loaded once, the first time view 10 loads, and kept until unloadViews(5).
     */
    private Image logo;

    /**
     * Stays null unless the logo is less than half the screen height, and paintScreen moves the
     * logo up only when it exists.
     */
    private Animation splash;

    /**
     * Widget last passed to enterScreen; onScript reads selections and item values from it, so
     * script actions refer to whatever screen is showing.
     */
    private Widget currentScreen;

    /**
     * Window captured on entering screens 70, 71, 73 or 74 and painted under the following window
     * by paintOverlay; screens 13 and 62 clear it.
     */
    private Window dialog;

    /**
     * Lets paintOverlay draw the captured dialog; set on capture and again after recovering from a
     * pause.
     */
    private boolean dialogShown;

    // Used to force redraw
    private boolean changed;

    // Used to detect a pause
    private boolean paused;

    // Last softkey set applied (-1 indicates none)
    private int lastCommand = -1;

    // Used to prevent double processing
    private boolean dialogOpened;

    // Selected language index (-1 indicates none)
    private int selectedSlot = -1;

    // Cheat key sequence
    private static final int[] comboKeys = {
        51, 50, 54, 52, 51, 55
    };

    // Cheat mode
    public static boolean cheatEntered = false;

    /**
     * Ring buffer of the last game actions pressed on screen 0, as long as comboKeys and allocated
     * on the first key.
     */
    private int[] comboHistory;

    /**
     * Number of keys recorded so far; taken modulo the sequence length it gives the slot of the
     * newest key.
     */
    private int comboIndex;

    /**
     * Message widget built when the key sequence matches; paintOverlay draws it only over resource
     * 0, and it is disposed when bonusTimer runs out.
     */
    private Widget bonusDialog;

    // Remaining display time of the bonus dialog
    private int bonusTimer;

    /**
     * True when device property 5 exists; that property is the link list parsed in onConfirm, and
     * the flag gates the two More games items in allowsAction.
     */
    private boolean hasMoreGames;

    /**
     * True when device property 23 exists; it enables item 10 of object 0 and the formatted link
     * text for option 52.
     */
    private boolean hasLink;

    /**
     * True when the menu panel reports status 4; set in the constructor and again whenever the
     * panel finishes on screens 44–50, and getText uses it to swap the label of object 3.
     */
    private boolean isPremium = false;

    /**
     * Panel obtained from Device that runs screens 44, 45, 46, 49 and 50 and answers flags 62 and
     * 63.
     */
    private MenuPanel menuPanel;

    /**
     * Result of request(2) made when view 3 loads; the panel is started on the following load
     * state only when it is true, and flag 59 reports it.
     */
    private boolean menuVisible;

    /**
     * Set by onResume so the first handleKey call after a resume returns 0 without updating
     * anything.
     */
    private boolean skipNextKey;

    /**
     * Small monospace system font wrapped as a BitmapFont for items of objects 7 and 8; it stays
     * null if the wrapper throws IOException.
     */
    private BitmapFont infoFont;

    /**
     * Views of the loaded screen group: index 0 holds the menu view of view 0, index 1 the level
     * view of view 2; unloadViews releases and nulls them.
     */
    private GameView[] views;

    /**
     * True when the selected level already has more than 2 stars; allowsAction uses it to hide
     * item 0 of object 24.
     */
    private boolean passedBefore;

    /**
     * Enabled by the cheat options (script 35, item 1); it lets keys 1, 3 and 5 on screen 47 reach
     * DebugKeys.
     */
    private boolean keyMode;

    /**
     * Persisted as byte 3 of the settings record; chooses which of the two More games items
     * allowsAction shows.
     */
    private boolean moreGamesVisited;

    /**
     * Text ids of the world names, indexed by world number and passed to Device.getText when world
     * lists are filled.
     */
    private static int[] worldNames = {
        122, 123, 124, 125, 126, 127, -1, -1, -1
    };

    /**
     * Set on entering screen 53; it switches paintProgress from the default loading screen to the
     * themed bar.
     */
    private boolean showProgress = false;

    /**
     * Builds shared fonts and feature flags, then loads both save slots; a slot with no record is
     * reset and written at once, so later starts find a record for each slot.
     */
    public GameScene(RollRush canvas, BitmapFont menuFont, BitmapFont textFont, BitmapFont titleFont) {
        game = canvas;

        menu = new Menu();

        GameBase.initFonts(menuFont, textFont, titleFont);

        // Only presence is checked here; the value is read again in onConfirm.
        hasMoreGames = Device.getProperty(5) != null;

        hasLink = Device.getProperty(23) != null;

        menuPanel = Device.getPanel();

        // A disabled panel counts as status 2, so isPremium starts false in that case.
        isPremium = (menuPanel.enabled ? menuPanel.update(0) : 2) == 4;

        try {
            // On IOException infoFont stays null and applyItemState passes null fonts for objects
            // 7 and 8.
            infoFont = new BitmapFont(null, null, Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0, -1);
        } catch (IOException ioe) { }

        // Load data from RMS
        int savedProfile = GameBase.profile;

        // The two slots are built with different dimensions; both are filled from their records or
        // reset in the loop below.
        GameBase.progress[0] = new Progress(10, 6);
        GameBase.progress[1] = new Progress(5, 5);

        for (int i = 0; i < 2; i++) {
            // Slots are stored as records named "gamedata0" and "gamedata1", matching saveGame.
            byte[] record = Device.loadRecord("gamedata" + i);

            if (record != null) {
                try {
                    DataInputStream input = new DataInputStream(new ByteArrayInputStream(record));
                    // Skips the leading byte that saveGame writes as 0 before the progress data.
                    input.read();
                    // A read failure is ignored, leaving the slot with whatever was read before
                    // the error.
                    GameBase.progress[i].read(input);
                } catch (IOException ioe) {
                }
            } else {
                // First time initialization
                GameBase.profile = i;

                // GameBase.profile is pointed at the slot first because these reset calls act on
                // the current profile.
                Gameplay.resetData();

                GameBase.progress[GameBase.profile].reset();

                saveGame(GameBase.profile);
            }
        }

        // Restores the profile that was active before the loop switched it for first-time resets.
        GameBase.profile = savedProfile;

        lastCommand = -1;

        // Language choice comes from the device when property 7 is set, otherwise slot 0 when only
        // one language exists; else it stays -1, so flag 58 reports that no language has been
        // chosen.
        if (Device.getProperty(7) != null) {
            selectedSlot = Device.getLanguageIndex();
        }

        // Only one language available
        else if (Device.getLanguages().length == 1) {
            selectedSlot = 0;
        }

        // Load persistent settings
        byte[] settings;

        // The settings record is four bytes, with byte 0 holding the language index and byte 3
        // 1 once More games has been visited. Bytes 1 and 2 are written as 0 and are never read
        // here.
        if ((settings = Device.loadRecord("settings")) != null) {
            // A stored settings record overrides the choice made above.
            selectedSlot = settings[0];

            game.setLanguage(selectedSlot);

            moreGamesVisited = settings[3] == 1;
        }

        // Runs after both progress slots are loaded.
        LevelData.init();
    }

    // Signal pause
    public final void onPause() {
        // Resetting lastCommand makes the next enterScreen reapply its softkeys, since they are
        // only set when the wanted set differs from lastCommand.
        paused = true;

        lastCommand = -1;
    }

    /**
     * Per-frame update of the screen. A negative return or a positive
     * screen code goes back to the caller, and -1 means the scene stays where it is.
     */
    public final int handleKey(int screen, int deltaTime) {
        // Skips the first event after a resume
        if (skipNextKey) {
            // The event is consumed and 0 returned for this one frame after a resume.
            skipNextKey = false;

            return 0;
        }

        // Recover after pause
        if (paused) {
            // Screen 47 is handled directly: with Engine.state 2 a pause is requested and the
            // scene stays (-1), otherwise 10 is returned; other screens just force softkeys and
            // the dialog to be redrawn.
            paused = false;

            if (screen == 47) {
                if (Engine.state == 2) {
                    Gameplay.pauseRequested = true;

                    return -1;
                }

                return 10;
            }

            lastCommand = -1;

            dialogShown = true;
        }

        switch (screen) {
            case 39:
                // Screen 39 exits with -2 when the animation finishes, or when the back key has
                // set timeLeft to exactly 0.
                hud.update(deltaTime);

                if (hud.isFinished() || timeLeft == 0) {
                    return -2;
                }

                break;

            case 40: {
                if (overlay != null) {
                    overlay.update(deltaTime);
                }

                // With 5000 ms and 50 ms frames, the 100th frame brings timeLeft to 0, which is
                // not below zero, so the 101st frame (-50) returns -2.
                timeLeft -= deltaTime;

                if (timeLeft < 0) {
                    return -2;
                }
            } break;

            case 41:
            case 42:
            case 43:
            case 48:
            case 51: {
                // Ad page screens share the AdPages statics; result stays 0 while the pages remain
                // open.
                Launcher.adsShown = true;

                int result = 0;

                // Accumulated time drives the arrow animation in paintScreen.
                AdPages.elapsed += deltaTime;

                int status;

                // With no links the pages are left at once with status 2, so dialogOpened ends up
                // false.
                if (AdPages.links.length == 0) {
                    status = 2;
                } else {
                    Widget page = null;

                    // AdPages.page selects what to show: 0 or more is a regular page, -1 the
                    // confirm page, -2 the no-link page; any other negative value leaves page
                    // null.
                    if (AdPages.page >= 0) {
                        page = AdPages.pages[AdPages.page];
                    } else if (AdPages.page == -1) {
                        page = AdPages.confirmPage;
                    } else if (AdPages.page == -2) {
                        page = AdPages.noLinkPage;
                    }

                    // When the wanted page is not the one on display, the else branch swaps it in
                    // and resets it, so a page change takes one frame before it handles actions.
                    if (AdPages.current != null && AdPages.current == page) {
                        int[] action;

                        if ((action = AdPages.current.update(deltaTime)) != null) {
                            // On the no-link page an action returns to the page that led there; on
                            // the confirm page any action closes with result 2.
                            if (AdPages.shownPage < 0) {
                                if (AdPages.shownPage == -2) {
                                    AdPages.page = AdPages.previousPage;
                                } else {
                                    result = 2;
                                }
                            } else if (action[1] == AdPages.confirmCode) {
                                // The link for the shown page decides the outcome: "nolink" shows
                                // the no-link page, a URL that opens gives result 1, and a failed
                                // open switches to the confirm page.
                                if ((AdPages.link = AdPages.links[AdPages.shownPage]).equals("nolink")) {
                                    AdPages.previousPage = AdPages.shownPage;
                                    AdPages.page = -2;
                                } else if (Launcher.openUrl(AdPages.link)) {
                                    result = 1;
                                } else {
                                    AdPages.page = -1;
                                }
                            } else {
                                // Any other action on a regular page closes the pages.
                                result = 2;
                            }
                        }
                    } else {
                        // Page changed
                        AdPages.shownPage = AdPages.page;
                        AdPages.current = page;
                        page.reset();
                    }

                    // Once a result exists, all AdPages objects are dropped and the page indexes
                    // reset to 0, so the next AdPages.setup starts from scratch.
                    if (result != 0) {
                        AdPages.shownPage = 0;
                        AdPages.page = 0;
                        Device.resetScreen();
                        AdPages.current = null;
                        AdPages.pages = null;
                        AdPages.confirmPage = null;
                        AdPages.noLinkPage = null;
                        AdPages.arrowLeft = null;
                        AdPages.arrowRight = null;
                    }

                    status = result;
                }

                if (status != 0) {
                    // dialogOpened is true only after a URL was opened (status 1); enterScreen
                    // then skips its next softkey update once.
                    dialogOpened = status == 1;

                    return -3;
                }
            } break;

            case 44:
            case 45:
            case 46:
            case 49:
            case 50: {
                int status;

                // A nonzero panel status means it finished; status 4 marks premium, and screen 46
                // leaves with -3 where the others leave with -2.
                if ((status = menuPanel.update(deltaTime)) != 0) {
                    isPremium = status == 4;

                    if (screen == 46) {
                        return -3;
                    }

                    return -2;
                }
            } break;

            case 47: {
                int status;

                // Menu status 1 leads to 10, 2 leaves with -2, and any other nonzero status is
                // passed straight back to the framework.
                if ((status = menu.update(deltaTime)) == 1) {
                    return 10;
                }

                if (status == 2) {
                    if (cheatEntered) {
                        // In cheat mode the debug key selection is cleared when the menu closes
                        // with status 2.
                        DebugKeys.selected = -1;
                    }

                    return -2;
                }

                if (status != 0) {
                    return status;
                }
            } break;

            case 52:
            case 65538:
            case 65540: {
                // Screen 52 shows the menu behind the level view, so the menu keeps animating
                // there.
                if (screen == 52) {
                    menu.update(deltaTime);
                }

                int status;

                // A view status of -3 saves the current slot and keeps the scene; any other
                // nonzero status is returned.
                if ((status = views[1].update(deltaTime)) != 0) {
                    if (status == -3) {
                        saveGame(GameBase.profile);

                        break;
                    }

                    return status;
                }
            } break;

            case 53:
                // Gameplay frames return early, so the bonus timer below does not advance on
                // screen 53.
                if (Gameplay.update(deltaTime) == 2) {
                    return -2;
                }

                return -1;

            case 54:
            case 65536:
            case 65537:
            case 65539: {
                int status;

                // Same protocol as the level view above: -3 saves and stays, other nonzero codes
                // are returned.
                if ((status = views[0].update(deltaTime)) != 0) {
                    if (status == -3) {
                        saveGame(GameBase.profile);

                        break;
                    }

                    return status;
                }
            } break;

            default:
                break;
        }

        // Bonus dialog timeout
        if (bonusTimer > 0) {
            // Counts down from 2000 ms; the first frame that takes it to 0 or below disposes the
            // bonus message.
            bonusTimer -= deltaTime;

            if (bonusTimer <= 0) {
                if (bonusDialog != null) {
                    bonusDialog.dispose();

                    bonusDialog = null;
                }
            }
        }

        // -1 keeps the current screen.
        return -1;
    }

    /**
     * Draws the screen with the given resource id; exceptions are printed and swallowed so a
     * failing screen does not abort the paint call.
     */
    public final void paintScreen(int resource, Graphics gc) {
        try {
            switch (resource) {
                case 39:
                    gc.setColor(0xFFFFFF);
                    gc.fillRect(0, 0, Device.screenWidth(), Device.screenHeight());

                    // The animation is drawn at the screen centre; >> 1 halves the width and
                    // height.
                    hud.paint(gc, Device.screenWidth() >> 1, Device.screenHeight() >> 1);

                    return;

                case 40:
                    // The clip is reset to the full screen after the overlay and before the logo
                    // is drawn.
                    overlay.paint(gc);

                    // Draw logo
                    gc.setClip(0, 0, Device.screenWidth(), Device.screenHeight());

                    int logoY = 10;

                    if (splash != null) {
                        // The splash sits at the bottom edge, shifted right of centre by an eighth
                        // of the logo width.
                        splash.paint(gc, (Device.screenWidth() >> 1) + (logo.getWidth() >> 3), Device.screenHeight());
                    }

                    // With a splash the logo is raised by a quarter of its height plus 10 pixels;
                    // without one it is drawn at the centre.
                    Device.drawImage(gc, logo, Device.screenWidth() >> 1, (Device.screenHeight() >> 1) - ((splash != null) ? ((logo.getHeight() >> 2) + logoY) : 0), 3);

                    return;

                case 41:
                case 42:
                case 43:
                case 48:
                case 51:
                    Widget.fillGradient(gc, 0, 0, Device.screenWidth(), Device.screenHeight(), 0x134800, 0xA2E00, 3);

                    // On the confirm or no-link page only that page is drawn, without the arrows.
                    if (AdPages.shownPage < 0) {
                        if (AdPages.shownPage == -1) {
                            AdPages.confirmPage.paint(gc, 0, 0);
                        }

                        if (AdPages.shownPage == -2) {
                            AdPages.noLinkPage.paint(gc, 0, 0);
                        }

                        return;
                    }

                    if (AdPages.current != null) {
                        int x = 0;

                        // With more than one page the content is shifted right by the arrow width
                        // plus 5 pixels, leaving room for the left arrow.
                        if (AdPages.pageCount > 1) {
                            x = AdPages.arrowRight.getWidth() + 5;
                        }

                        AdPages.current.paint(gc, x, 0);

                        // Animated page arrows
                        if (AdPages.shownPage > -1 && AdPages.pageCount > 1) {
                            // The offset steps through 0–4 every 120 ms; for example elapsed 1320
                            // gives 11 % 5 = 1, moving each arrow 1 pixel outward.
                            int offset = AdPages.elapsed / 120 % 5;

                            Device.drawImage(gc, AdPages.arrowLeft, 5 - offset, Device.screenHeight() / 2, 6);
                            Device.drawImage(gc, AdPages.arrowRight, Device.screenWidth() - 5 + offset, Device.screenHeight() / 2, 10);
                        }
                    }

                    return;

                case 44:
                case 45:
                case 46:
                case 49:
                case 50:
                    clearScreen(gc);

                    // The panel view is drawn only while the panel is enabled and has a view;
                    // otherwise the screen stays blank white.
                    if (menuPanel.enabled && menuPanel.view != null) {
                        menuPanel.view.paint(gc, 0, 0);
                    }

                    return;

                case 47:
                    Menu.paint(gc);

                    return;

                case 52:
                case 65538:
                case 65540:
                    // On screen 52 the menu is drawn first and the level view on top of it.
                    if (resource == 52) {
                        Menu.paint(gc);
                    }

                    views[1].paint(gc);

                    break;

                case 53:
                    Gameplay.paint(gc);

                    return;

                case 54:
                case 55:
                case 56:
                case 57:
                    views[0].paint(gc);

                    return;

                case 65539:
                    // The game scene is rendered first so the menu view appears over the game.
                    Engine.scene.render(gc);

                    views[0].paint(gc);

                    return;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Configures the widget nmo for the screen resource being entered, updates the softkeys unless
     * an opened URL suppresses it once, then records nmo as the current screen and sets changed so
     * paintOverlay redraws.
     */
    public final void enterScreen(int cid, int resource, Widget nmo) {
        // Release dependencies on current screen
        if (cid == 0) {
            ((Window) currentScreen).backgroundImage = null;
        }

        // Init screen
        switch (resource) {
            // The background image is attached first and the size re-applied, so the window lays
            // itself out with the image; cid 0 drops it again on a later entry.
            case 0:
                ((Window) nmo).backgroundImage = Device.loadImage(65567);

                ((Window) nmo).setSize(nmo.width, nmo.height);

                break;

            // Leaving the dialog chain forgets the captured dialog, so paintOverlay no longer
            // draws it.
            case 13:
                dialog = null;

                break;

            case 19:
            case 65536: {
                Widget list = nmo;

                new Animation(AnimationData.loadFrames(new int[] {
                        -1, -1, -1
                    }, true), false);

                // The sixth world row is shown only once world 5 is unlocked; with it locked the
                // list has 5 items.
                if (!GameBase.progress[GameBase.profile].worldUnlocked[5]) {
                    list.itemCount = 5;
                } else {
                    list.itemCount = 6;
                }

                // Unlocked worlds get their plain name and state 0; locked ones get text 28
                // appended in parentheses and state 1.
                for (int i = 0; i < list.itemCount; i++) {
                    if (GameBase.progress[GameBase.profile].worldUnlocked[i]) {
                        list.setItem(i, 0, Device.getText(worldNames[i]), list.getItemType(i));

                        list.setItemState(i, 0);
                    } else {
                        list.setItem(i, 0, Device.getText(worldNames[i]) + " (" + Device.getText(28) + ")", list.getItemType(i));

                        list.setItemState(i, 1);
                    }
                }

                list.setSize(Device.screenWidth(), Device.screenHeight());

                nmo.setTitle(Device.getText(82).toUpperCase(), null, 3);

                nmo.setSize(Device.screenWidth(), Device.screenHeight());

                // Starts the list on the world last stored in the current profile.
                nmo.setSelectedIndex(GameBase.progress[GameBase.profile].world);

                break;
            }

            case 20:
            case 65537:
                // Fills rows using the widget's own item count, unlike case 19 which sets the
                // count first.
                populateMenu(nmo);

                nmo.setTitle(Device.getText(82).toUpperCase(), null, 3);

                nmo.setSize(Device.screenWidth(), Device.screenHeight());

                nmo.setSelectedIndex(GameBase.progress[GameBase.profile].world);

                break;

            case 21:
                // A default level is picked only when the previous screen id is 70; case 22 does
                // the same for 73.
                populateLevels(nmo, cid == 70);

                break;

            case 22:
                populateLevels(nmo, cid == 73);

                break;

            case 24:
                // Prepares gameplay before the screen is shown.
                Gameplay.prepare();

                break;

            case 29:
            case 31: {
                // Item 0 is replaced with the text for id -1 before the view is made scrollable.
                nmo.setItem(0, 1, Device.getText(-1), -1);

                // Make view scrollable
                nmo.setMode(4);

                // The first setBounds gives the widget its width, 6-pixel margins on each side, so
                // the preferred height can be measured; the second centres it above the command
                // bar, for example screen 208, bar 20, height 100 gives y = 44.
                int w = Device.screenWidth() - 12;

                nmo.setBounds(6, 0, w, Device.screenHeight());

                int h = nmo.getPreferredHeight(w, Device.screenHeight() - Device.commandBarHeight());

                // Center vertically
                nmo.setBounds(6, (Device.screenHeight() - Device.commandBarHeight() - h) / 2, w, h);

                break;
            }

            case 30:
            case 32: {
                // Menu.mode 0 shows text 120; any other mode shows text 121.
                if (Menu.mode == 0) {
                    ((Window) nmo).addItem(0, 1, Device.getText(120), null, -1);
                } else {
                    ((Window) nmo).addItem(0, 1, Device.getText(121), null, -1);
                }

                int w = Device.screenWidth() - 12;

                nmo.setBounds(6, 0, w, Device.screenHeight());

                int h = ((Window) nmo).getPreferredHeight(w, Device.screenHeight() - Device.commandBarHeight());

                // Center vertically
                int y = (Device.screenHeight() - Device.commandBarHeight() - h) / 2;

                ((Window) nmo).setBounds(6, y, w, h);

                break;
            }

            case 39:
                // Starts the intro animation of the menu for screen 39.
                Menu.startIntro();

                break;

            case 40:
                // Overrides the initial 3000 ms, so screen 40 lasts 5 seconds unless skipped.
                timeLeft = 5000;

                break;

            case 47:
                // Coming from screen 10 the game is resumed without forcing a full redraw.
                if (cid != 10) {
                    RenderState.fullRedraw = true;
                }

                Gameplay.start(cid, resource);

                break;

            // The level view drops its previous results and refreshes before it is shown.
            case 52:
                ((LevelView) views[1]).clearResults();

                ((LevelView) views[1]).refresh();

                break;

            case 53:
                // Screen 53 also switches paintProgress to the themed bar, then shares the start
                // below with 65539.
                showProgress = true;
                // fall through

            case 65539:
                RenderState.fullRedraw = true;

                Gameplay.start(cid, resource);

                break;

            case 54:
                // The menu view refreshes each time screen 54 is entered.
                views[0].refresh();

                break;

            case 62:
                dialog = null;

                break;

            case 70:
            case 71:
            case 73:
            case 74:
                // The current screen is captured as the dialog that paintOverlay draws beneath the
                // next window.
                GameBase.captureBackground();

                dialog = (Window) currentScreen;

                dialogShown = true;

                break;

            default:
                break;
        }

        // After a URL was opened, this entry skips the softkey update and clears the flag, so only
        // one entry is affected.
        if (dialogOpened) {
            dialogOpened = false;
        } else {
            int retCommand;

            switch (resource) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 5:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 21:
                case 24:
                case 25:
                case 27:
                case 34:
                case 40:
                case 52:
                case 53:
                case 54:
                case 65536:
                case 65537:
                case 65538:
                case 65540:
                    // Softkey set ids: 131076 for most screens, 131078 for the in-game screens 47
                    // and 65539, -1 meaning none.
                    retCommand = 131076;
                    break;

                case 23:
                    retCommand = -1;
                    break;

                case 47:
                case 65539:
                    retCommand = 131078;
                    break;

                case 62:
                case 66:
                case 75:
                    // These screens record themselves without touching the softkeys or
                    // lastCommand.
                    currentScreen = nmo;

                    GameBase.screenId = resource;

                    changed = true;

                    return;

                default:
                    retCommand = -1;
            }

            if (retCommand == -1) {
                // Softkeys are re-set only when the wanted set differs from the one last applied;
                // lastCommand is reset to -1 on pause and focus changes to force a reapply.
                Device.clearSoftkeys();
            } else if (retCommand != lastCommand) {
                Device.setSoftkeys(retCommand, -1);
            }

            lastCommand = retCommand;
        }

        currentScreen = nmo;

        GameBase.screenId = resource;

        changed = true;
    }

    public final void onInput(int screen, int keyCode, int direction) {
        // cKey is the game action of the key; back is true for a direction-0 event with action 53
        // or a direction-3 event on softkey index 0.
        int cKey = Device.getGameAction(keyCode);

        boolean back = (direction == 0 && cKey == 53) || (direction == 3 && Device.getSoftkeyIndex(keyCode) == 0);

        switch (screen) {
            case 0: {
                // The key sequence is checked only when device property 16 is present, and every
                // key recorded here is consumed.
                if (direction == 0 && Device.getProperty(16) != null) {
                    if (comboHistory == null) {
                        comboHistory = new int[GameScene.comboKeys.length];
                    }

                    // The newest key goes to slot comboIndex; reading from comboIndex + 1 walks
                    // oldest to newest, for example with length 6 and comboIndex 7 the key lands
                    // in slot 1 and slots 2, 3, 4, 5, 0, 1 are compared in order.
                    comboHistory[comboIndex % GameScene.comboKeys.length] = cKey;

                    // Compare the last keys with the cheat sequence
                    boolean mismatch = false;

                    for (int i = 0; i < GameScene.comboKeys.length && !mismatch; i++) {
                        if (comboHistory[(comboIndex + i + 1) % GameScene.comboKeys.length] != GameScene.comboKeys[i]) {
                            mismatch = true;
                        }
                    }

                    // A full match turns on cheat mode for the session; from then on saveGame
                    // writes nothing.
                    if (!mismatch) {
                        GameScene.cheatEntered = true;

                        Menu.enableCheats();

                        // The message box takes three quarters of the width and of the height
                        // minus the command bar, centred: on 176x208 with a 20-pixel bar it is
                        // 132x136 at (22, 36).
                        int w = Device.screenWidth() - (Device.screenWidth() >> 2);

                        int h = Device.screenHeight() - (Device.screenHeight() >> 2) - Device.commandBarHeight();

                        int x = (Device.screenWidth() - w) >> 1;

                        int y = (Device.screenHeight() - h) >> 1;

                        // Shown for 2000 ms, counted down in handleKey.
                        bonusTimer = 2000;

                        bonusDialog = new Widget();

                        bonusDialog.init(1, 1, 3);

                        bonusDialog.addItem(0, 1, Device.getText(29), null, -1);

                        bonusDialog.setLayout(1, 0);

                        bonusDialog.setMode(4);

                        bonusDialog.setBounds(x, y, w, h);
                    }

                    comboIndex++;

                    return;
                }

                break;
            }

            case 7:
                return;

            case 8: {
                // On the language list, game actions 50 and 56 apply the highlighted language as
                // the locale while moving.
                if (direction == 0 && (cKey == 50 || cKey == 56)) {
                    int selectedID = currentScreen.getSelectedIndex();

                    Device.setLocale(Device.getLanguages()[selectedID][1]);

                    return;
                }

                break;
            }

            case 39:
            case 40:
                // Back sets timeLeft to 0, which ends screen 39 on its next frame and screen 40
                // once the countdown passes below zero.
                if (back) {
                    timeLeft = 0;

                    return;
                }

                break;

            case 41:
            case 42:
            case 43:
            case 48:
            case 51: {
                // Keys reach the pages only once a page is shown; the key goes to the page even
                // after a page switch, and the new page is swapped in on the next frame.
                if (AdPages.current != null) {
                    if (AdPages.pages != null) {
                        int action = 0;

                        if (direction == 0) {
                            action = Device.getGameAction(keyCode);
                        }

                        // Page switching
                        if (AdPages.shownPage >= 0) {
                            // Action 52 moves to the previous page and 54 to the next, wrapping at
                            // both ends, for example from page 0 back to pages.length - 1.
                            if (action == 52) {
                                if (--AdPages.page < 0) {
                                    AdPages.page = AdPages.pages.length - 1;
                                }
                            } else if (action == 54 && ++AdPages.page > AdPages.pages.length - 1) {
                                AdPages.page = 0;
                            }
                        }
                    }

                    AdPages.current.handleKey(keyCode, direction);
                }

                return;
            }

            case 44:
            case 45:
            case 46:
            case 49:
            case 50: {
                // Panel screens consume every key; the view only sees them while the panel is
                // enabled and not busy.
                if (menuPanel.enabled && !menuPanel.busy) {
                    if (menuPanel.view != null) {
                        menuPanel.view.handleKey(keyCode, direction);
                    }

                    return;
                }

                return;
            }

            case 47: {
                // The menu sees the key first; in key mode, keys 1, 3 and 5 also go to DebugKeys.
                menu.handleKey(keyCode, direction);

                if (keyMode) {
                    if (keyCode == Canvas.KEY_NUM1) {
                        DebugKeys.press(Canvas.KEY_NUM1);

                        return;
                    }

                    if (keyCode == Canvas.KEY_NUM3) {
                        DebugKeys.press(Canvas.KEY_NUM3);

                        return;
                    }

                    if (keyCode == Canvas.KEY_NUM5) {
                        DebugKeys.press(Canvas.KEY_NUM5);

                        return;
                    }
                }

                break;
            }

            case 52:
            case 65538:
            case 65540: {
                // Views may be null before the view group is loaded or after unloadViews.
                if (views != null && views[1] != null) {
                    views[1].handleKey(keyCode, direction);
                }

                break;
            }

            case 53:
            case 55:
            case 56:
            case 57:
                // Gameplay screens forward every key to Gameplay and consume it.
                Gameplay.handleKey(keyCode, direction);

                return;

            case 54:
            case 65539: {
                // With views[0] present the key is consumed; otherwise it falls to the end of the
                // method.
                if (views != null && views[0] != null) {
                    views[0].handleKey(keyCode, direction);

                    return;
                }

                break;
            }

            default:
                break;
        }
    }

    /**
     * Answers condition ids asked by the framework; ids not listed are false.
     */
    public final boolean queryFlag(int flag) {
        switch (flag) {
            case 58:
                // True while no language has been chosen.
                return selectedSlot == -1;

            case 59:
                return menuVisible;

            case 60:
                return true;

            case 61:
                return false;

            case 62:
                return menuPanel.request(3);

            case 63:
                return menuPanel.request(5);

            case 64:
            case 76: {
                // Read-and-clear: a pending save is written here and reported true once, later
                // calls return false until pendingSave is set again.
                boolean result = GameBase.progress[GameBase.profile].pendingSave;

                if (result) {
                    GameBase.progress[GameBase.profile].pendingSave = false;

                    saveGame(GameBase.profile);
                }

                return result;
            }

            case 65:
                return Menu.mode == 2;

            case 66:
                return Menu.trainingMode;

            case 67:
                return GameBase.progress[GameBase.profile].nextUnlocked;

            case 68:
                return true;

            case 69:
                return false;

            case 70:
            case 73:
                // True when the currently selected world is still locked.
                return !GameBase.progress[GameBase.profile].worldUnlocked[GameBase.progress[GameBase.profile].world];

            case 71:
            case 74:
                // True when the selected level of the selected world is unlocked.
                return GameBase.progress[GameBase.profile].levelUnlocked[GameBase.progress[GameBase.profile].world][GameBase.progress[GameBase.profile].level];

            case 72:
                return false;

            case 75:
                return Menu.levelPassed;

            case 77:
                // Profile 1 is the slot chosen by script 7; profile 0 by script 5.
                return GameBase.profile == 1;

            case 78:
                return false;

            case 65543:
                return Menu.mode == 1;

            case 65545:
                return Menu.submenu == 1;

            default:
                return false;
        }
    }

    public final void paintOverlay(int resource, Graphics gc, Window window) {
        // Text entry windows are drawn over the previous image without clearing.
        if (!isTextEntry(window)) {
            clearScreen(gc);

            // Background of the command bar
            if (resource == 8 || resource == 7) {
                // Screens 7 and 8 get a coloured band behind the command bar.
                gc.setColor(0x90C0D6);
                gc.fillRect(0, Device.screenHeight() - Device.commandBarHeight(), Device.screenWidth(), Device.commandBarHeight());
            }
        }

        // While changed is set on one of these screens the menu is drawn as the background;
        // otherwise the captured dialog, if any, is drawn under the window.
        if ((changed && (GameBase.screenId == 10 || GameBase.screenId == 11 ||
                         GameBase.screenId == 23 || GameBase.screenId == 33 ||
                         GameBase.screenId == 24 || GameBase.screenId == 35 ||
                         GameBase.screenId == 36))) {
            Menu.paint(gc);
        } else

        if (dialog != null && dialogShown) {
            dialog.paint(gc);
        }

        window.paint(gc);

        // The bonus message is drawn over resource 0 only, matching where the key sequence is
        // read.
        if (resource == 0 && bonusDialog != null) {
            bonusDialog.paint(gc);
        }
    }

    /**
     * Fills the whole screen with white.
     */
    private static void clearScreen(Graphics g) {
        g.setColor(0xFFFFFF);

        g.fillRect(0, 0, Device.screenWidth(), Device.screenHeight());
    }

    /**
     * Applies a script action from the current screen; most cases change the current profile's
     * progress, and several save it.
     */
    public final void onScript(int action) {
        switch (action) {
            case -284:
            case -283:
                // The modulo keeps the world in range, for example selection 7 with 6 worlds gives
                // world 1.
                GameBase.progress[GameBase.profile].world = currentScreen.getSelectedIndex() % GameBase.progress[GameBase.profile].worldCount;

                return;

            case -281:
                views[1].refresh();

                return;

            case -277:
                return;

            case -276:
                // The text of items 0–39 of the current screen is parsed as integers into
                // Stats.tuning.
                for (int i = 0; i < 40; i++) {
                    Stats.tuning[i] = Integer.parseInt(currentScreen.getItemText(i));
                }

                break;

            case -275:
            case -274:
            case -273:
            case -272:
            case -271:
            case -270:
            case -269:
            case -268:
            case -267:
                return;

            case -266: {
                Progress current = GameBase.progress[GameBase.profile];

                // Unlocks every level of the current world only.
                for (int i = 0; i < current.levelsPerWorld; i++) {
                    current.levelUnlocked[current.world][i] = true;
                }

                break;
            }

            case -265:
                LevelData.reset();

                return;

            case -261:
                // More than 2 stars counts as passed; the same rule is applied in scripts 9 and
                // 33.
                passedBefore = GameBase.progress[GameBase.profile].stars[GameBase.progress[GameBase.profile].world][GameBase.progress[GameBase.profile].level] > 2;

                return;

            case -260:
            case 3:
                return;

            case 4:
                moreGamesVisited = true;

                break;

            case 5:
                // Script 5 uses profile 0 and mode 0; script 7 uses profile 1 and takes the mode
                // from the selected index.
                GameBase.profile = 0;

                Menu.submenu = -1;

                Menu.mode = 0;

                menu.reset();

                // Picks the starting world for the newly chosen profile.
                loadLevel();

                return;

            case 6:
                Launcher.instance.quitRequested = true;

                return;

            case 7:
                Menu.submenu = -1;

                GameBase.profile = 1;

                Menu.mode = currentScreen.getSelectedIndex();

                menu.reset();

                loadLevel();

                return;

            case 8:
                GameBase.progress[GameBase.profile].world = currentScreen.getSelectedIndex() % GameBase.progress[GameBase.profile].worldCount;

                return;

            case 9:
                GameBase.progress[GameBase.profile].level = currentScreen.getSelectedIndex();

                passedBefore = GameBase.progress[GameBase.profile].stars
                             [GameBase.progress[GameBase.profile].world][GameBase.progress[GameBase.profile].level] > 2;

                return;

            case 12:
            case 14: {
                // End of a level: play time is added, and outside training mode the rating,
                // record, stars and unlocks are updated before the slot is saved.
                RenderState.active = false;

                Progress current = GameBase.progress[GameBase.profile];

                current.totalPlayTime += Engine.playTime;

                if (!Menu.trainingMode) {
                    // A skipped level is not marked cleared.
                    if (!Gameplay.skipped && !current.levelCleared[current.world][current.level]) {
                        current.levelCleared[current.world][current.level] = true;
                    }

                    current.playCount[current.world][current.level]++;

                    // Profile 0 compares with the normal target table, profile 1 with the hard
                    // table.
                    int target = GameBase.profile == 0 ? LevelData.targetScores[current.world][current.level]
                                                    : LevelData.targetScoresHard[current.world][current.level];

                    int score = Engine.getScore();

                    // Compute rating
                    LevelView.rating = 0;

                    // Rating steps by fifths of the target: for target 1000 a score of 750 reaches
                    // 600 but not 800, giving 3; below 200 it stays 0.
                    if (score >= target) {
                        LevelView.rating = 5;
                    } else if (score >= target * 0.8F) {
                        LevelView.rating = 4;
                    } else if (score >= target * 0.6F) {
                        LevelView.rating = 3;
                    } else if (score >= target * 0.4F) {
                        LevelView.rating = 2;
                    } else if (score >= target * 0.2F) {
                        LevelView.rating = 1;
                    }

                    LevelView.bestScore = current.bestScore[current.world][current.level];

                    // Only a strictly higher score is a new record, and it replaces the stored
                    // best.
                    LevelView.newRecord = score > LevelView.bestScore;

                    if (LevelView.newRecord) {
                        current.bestScore[current.world][current.level] = score;

                        LevelView.bestScore = score;
                    }

                    // Don't regress
                    if (LevelView.rating > current.stars[current.world][current.level]) {
                        current.stars[current.world][current.level] = LevelView.rating;
                    }

                    LevelView.score = score;

                    LevelView.levelNumber = Gameplay.globalLevel;

                    // Passing needs at least 3 stored stars, not just this run's rating, so an
                    // earlier 3-star run still unlocks the next level.
                    if (current.stars[current.world][current.level] >= 3) {
                        Menu.levelPassed = true;

                        current.unlockNext();
                    } else {
                        Menu.levelPassed = false;

                        current.nextUnlocked = false;
                    }

                    // Run statistics are added to the profile totals and then zeroed so the next
                    // run starts counting from 0.
                    current.totalJumps += Stats.jumps;

                    current.totalBounces += Stats.bounces;

                    current.totalPickups += Stats.pickups;

                    current.totalFalls += Stats.falls;

                    current.totalHits += Stats.hits;

                    Stats.jumps = 0;

                    Stats.bounces = 0;

                    Stats.pickups = 0;

                    Stats.falls = 0;

                    Stats.hits = 0;

                    Engine.resetStats();
                } else {
                    // Training runs record no score or stars, but distance and retries below are
                    // still counted.
                    LevelView.newRecord = false;
                }

                current.totalDistance += Engine.distance;

                current.totalRetries += Engine.retries;

                // Saved whether or not the run was in training mode.
                saveGame(GameBase.profile);

                return;
            }

            case 15:
            case 17:
            case 18:
            case 19:
            case 38:
            case 39:
            case 40:
                // All these actions only close the menu.
                menu.close();

                return;

            case 16:
            case 37: {
                // Action 37 reads item 0 and action 16 item 1; a nonzero value turns vibration on.
                int item = action == 37 ? 0 : 1;

                int value = currentScreen.getItemValue(item);

                setVibration(value != 0);

                Device.setSoftkeys(131077, 1);

                return;
            }

            case 20:
            case 28:
                // Retry: stats are reset before the level restarts, then the slot is saved.
                Engine.resetStats();

                Gameplay.restart();

                saveGame(GameBase.profile);

                return;

            case 21:
            case 27: {
                // Advancing changes Gameplay.globalLevel, from which the world and level are
                // recomputed: with 6 levels per world and 10 worlds, level 14 gives world 2 and
                // level 2.
                Gameplay.advance();

                if (views[1] != null) {
                    ((LevelView) views[1]).rebuild();
                }

                Progress current = GameBase.progress[GameBase.profile];

                int globalLevel = Gameplay.globalLevel;

                int world = globalLevel / current.levelsPerWorld % current.worldCount;

                current.world = world;

                current.level = globalLevel - world * current.levelsPerWorld;

                RenderState.fullRedraw = true;

                // Clearing changed stops paintOverlay from drawing the menu behind the next
                // screen.
                changed = false;

                return;
            }

            case 24:
                Gameplay.helpShown = false;

                return;

            case 25:
                Gameplay.restart();

                saveGame(GameBase.profile);

                return;

            case 29: {
                Progress current = GameBase.progress[GameBase.profile];

                // Jumps to the furthest world and level reached.
                current.world = current.maxWorld;

                current.level = current.maxLevel;

                return;
            }

            case 30: {
                // Only with the next level unlocked are world and level moved to the current game
                // position; otherwise nothing changes.
                if (GameBase.progress[GameBase.profile].nextUnlocked) {
                    Progress current = GameBase.progress[GameBase.profile];

                    current.world = Gameplay.globalLevel / current.levelsPerWorld % current.worldCount;

                    current.level = Gameplay.levelIndex;

                    return;
                }

                break;
            }

            case 31:
                Gameplay.resume();

                return;

            case 32:
                GameBase.progress[GameBase.profile].world = currentScreen.getSelectedIndex() % GameBase.progress[GameBase.profile].worldCount;

                return;

            case 33:
                GameBase.progress[GameBase.profile].level = currentScreen.getSelectedIndex();

                passedBefore = GameBase.progress[GameBase.profile].stars
                             [GameBase.progress[GameBase.profile].world][GameBase.progress[GameBase.profile].level] > 2;

                return;

            case 35: {
                Progress current;

                // Item 0 unlocks every world and level; unlockedCount is recounted from 0, ending
                // at worldCount times levelsPerWorld.
                if (currentScreen.getItemValue(0) == 1) {
                    // Unlock all levels
                    (current = GameBase.progress[GameBase.profile]).unlockedCount = 0;

                    for (int i = 0; i < current.worldCount; i++) {
                        current.worldUnlocked[i] = true;

                        for (int j = 0; j < current.levelsPerWorld; j++) {
                            current.levelUnlocked[i][j] = true;

                            current.unlockedCount++;
                        }
                    }

                    current.maxWorld = current.worldCount - 1;

                    current.maxLevel = current.levelsPerWorld - 1;
                }

                // Item 1 turns on key mode and sets bits 2 and 4 of the profile flags.
                if (currentScreen.getItemValue(1) == 1) {
                    keyMode = true;
                }

                if (currentScreen.getItemValue(1) == 1) {
                    current = GameBase.progress[GameBase.profile];

                    current.flags |= 2;

                    current.flags |= 4;
                }

                // The player is placed at columns 4 and 5 of its level's row; << 10 multiplies by
                // 1024.
                Engine.player.x = LevelData.levels[Engine.player.levelIndex][4] << 10;

                Engine.player.y = LevelData.levels[Engine.player.levelIndex][5] << 10;

                LevelData.restart();

                return;
            }

            case 41: {
                // Store selection
                selectedSlot = currentScreen.getSelectedIndex();

                // The language is applied and settings saved only when the choice differs from the
                // device's current language index.
                if (selectedSlot != Device.getLanguageIndex()) {
                    game.setLanguage(selectedSlot);

                    saveSettings();

                    Device.getText(181);

                    return;
                }

                break;
            }

            case 42: {
                // Both slots are reset and saved, then the menu view is reset and rebuilt to
                // match.
                Gameplay.resetData();

                for (int i = 0; i < 2; i++) {
                    GameBase.progress[i].reset();

                    saveGame(i);
                }

                ((MenuView) views[0]).resetProgress();

                ((MenuView) views[0]).rebuild();

                return;
            }

            case 43:
                // Vibration on uses level 3 and off uses level 0, through setVibration.
                setVibration(true);

                return;

            case 44:
                setVibration(false);

                return;

            case 45:
                // Applies the chosen language at once and persists it.
                selectedSlot = currentScreen.getSelectedIndex();

                game.setLanguage(selectedSlot);

                saveSettings();

                return;

            default:
                break;
        }
    }

    /**
     * Returns the label for an item; a few objects get substitutions, and everything else is
     * looked up as text id option.
     */
    public final String getText(int objectID, int option, int iconType) {
        if (objectID == 3) {
            // For object 3, icon type 0 shows text 27 instead when premium.
            if (iconType == 0 && isPremium) {
                option = 27;
            }
        } else if (option != 95 || objectID != 5) {
            // Item 0 of object 0 is titled by the panel, and items 12 and 4 of object 0 get no
            // text.
            if (objectID == 0) {
                if (iconType == 0) {
                    return menuPanel.getTitle();
                }

                if (iconType == 12) {
                    return null;
                }

                if (iconType == 4) {
                    return null;
                }
            }

            // Option 52 with a link available is formatted with the device's link text inserted.
            if ((option != -2 || (objectID != 4 || iconType != 3) && (objectID != 10 || iconType != 3))
                    && option == 52 && hasLink) {
                // Text label with link
                return Device.formatText(Device.getText(option), new String[] { Device.getLinkText() });
            }
        }

        return Device.getText(option);
    }

    /**
     * Adjusts an item after creation: icon type 1 sets the info font for objects 7 and 8, icon
     * type 2 sets a switch from the vibration level.
     */
    public final void applyItemState(int objectID, Widget itemContainer, int iconType) {
        if (iconType != 0) {
            if (iconType == 1) {
                switch (objectID) {
                    case 7:
                        itemContainer.setFonts(null, infoFont, infoFont);

                        break;

                    case 8:
                        itemContainer.setFonts(null, infoFont, infoFont);

                        return;

                    case 9:
                        return;

                    default:
                        break;
                }

                return;
            }

            if (iconType == 2) {
                int level = Device.getVibrationLevel();

                // Any nonzero vibration level shows the switch as on; object 4 uses switch 0 and
                // object 10 switch 1.
                int switchState = level == 0 ? 0 : 1;

                switch (objectID) {
                    case 4:
                        itemContainer.setSwitchState(0, switchState);

                        break;

                    case 10:
                        itemContainer.setSwitchState(1, switchState);

                        return;

                    default:
                        break;
                }
            }
        }
    }

    // Return false to disable an option.
    public final boolean isOptionEnabled(int option) {
        // Option 8 is hidden once a language is chosen, and options 8 and 9 are hidden when only
        // one language exists.
        if (option == 8 || option == 9) {
            if (option == 8 && selectedSlot != -1) {
                return false;
            }

            if (Device.getLanguages().length == 1) {
                return false;
            }
        }

        return true;
    }

    /**
     * Only softkey 0 can match, and only for icon type 1.
     */
    public final boolean isSoftkey(int softKey, int iconType) {
        if (softKey == 0) {
            return iconType == 1;
        }

        return false;
    }

    public final int getFocusedItem(int screen) {
        // The shared selection is cleared before the default focus for the screen is returned.
        GameBase.selectedItem = -1;

        switch (screen) {
            case 0:
                return 3;
            case 2:
                return Gameplay.getFocusedItem(screen);
            case 3:
                return 4;
            case 5:
                return 20;
            case 6:
            case 8:
                return 6;
            case 7:
                return 3;
            case 9:
                return Gameplay.getFocusedItem(screen);
            case 10:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Loads view objects in stages: state 0 creates them, and each call passes the state on to the
     * view's own load; exceptions are printed and swallowed.
     */
    public final void onLoadView(int screen, int state) {
        try {
            switch (screen) {
                case 0: {
                    if (state == 0) {
                        views = new GameView[1];

                        // The menu view is bound to slot 0 progress, whichever profile is active.
                        views[0] = new MenuView(GameBase.menuFont, GameBase.textFont, GameBase.titleFont, GameBase.progress[0]);
                    }

                    if (views != null) {
                        views[0].load(state);
                    }
                } break;

                case 2: {
                    Menu.load(screen, state);

                    if (state == 0) {
                        // View 2 keeps the level view at index 1 and creates it only for menu
                        // modes 0 and 1; index 0 stays null.
                        views = new GameView[2];

                        if (Menu.mode == 0 || Menu.mode == 1) {
                            views[1] = new LevelView(GameBase.menuFont, GameBase.textFont, GameBase.titleFont, GameBase.progress[GameBase.profile]);

                            ((LevelView) views[1]).rebuild();
                        }
                    }

                    if (views[1] != null) {
                        views[1].load(state);
                    }

                    // The cached windows are reset and dropped once the level view group has
                    // loaded.
                    if (Window.cached != null) {
                        int len = Window.cached.length;

                        for (int i = 0; i < len; i++) {
                            Window.cached[i].reset();
                            Window.cached[i] = null;
                        }
                    }

                    Window.cached = null;
                } break;

                case 3: {
                    if (state == 0) {
                        Device.getText(181);

                        // The panel request made here decides whether the next load state starts
                        // the panel.
                        menuVisible = menuPanel.request(2);
                    } else if (state == 1) {
                        if (menuVisible) {
                            menuPanel.start();
                        }
                    }
                } break;

                case 5: {
                    if (state == 0) {
                        // The animation played on screen 39 is loaded with view 5.
                        hud = new Animation(AnimationData.load(131136, true), false);

                        Window.clearCache();
                    }
                } break;

                case 7: {
                    if (state == 0) {
                        // A one-element array whose slot stays null here, so the load below does
                        // nothing for view 7.
                        views = new GameView[1];
                    }

                    if (views[0] != null) {
                        views[0].load(state);
                    }
                } break;

                case 9: {
                    if (state == 0) {
                        Device.getText(181);
                    }

                    Menu.load(screen, state);
                } break;

                case 10: {
                    if (state == 0) {
                        if (logo == null) {
                            // The splash fits when twice the logo height is less than the screen
                            // height, for example a 60-pixel logo on a 208-pixel screen (120 <
                            // 208).
                            logo = Device.loadImage(65567);

                            // Show the splash animation only if there is room for it
                            if ((logo.getHeight() << 1) < Device.screenHeight()) {
                                splash = new Animation(AnimationData.load(131137, true), false);
                            }
                        }

                        // A fresh overlay window is built on each state 0 load of view 10, even
                        // when the logo is kept.
                        overlay = new Window();

                        overlay.init(0, 0, 0);

                        overlay.setSize(Device.screenWidth(), Device.screenHeight());
                    }
                } break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Deallocates references above
    public final void unloadViews(int view, int state) {
        // Releases what onLoadView created: view 5 drops the animation and logo, view 2 clears the
        // window cache and then releases the views like 6, 7 and 8.
        switch (view) {
            case 5:
                hud = null;

                logo = null;
                break;
            case 2:
                Window.clearCache();
                // fall through
            case 6:
            case 7:
            case 8:
                if (views != null) {
                    for (int i = 0; i < views.length; i++) {
                        if (views[i] != null) {
                            views[i].release();

                            views[i] = null;
                        }
                    }

                    views = null;
                }
                break;
            default:
                break;
        }

        // Menu.unload runs for every view id, including those not listed.
        Menu.unload(view);
    }

    /**
     * Ad screens 41, 42, 43 and 46 run with a 100 ms frame period; all others return 0.
     */
    public final int getFramePeriod(int screen) {
        switch (screen) {
            case 41:
            case 42:
            case 43:
            case 46:
                return 100;

            default:
                return 0;
        }
    }

    /**
     * Showing clears the softkeys and resets lastCommand so the next screen entry sets them again;
     * hiding suspends the launcher.
     */
    public final void onFocusChanged(boolean visible) {
        if (visible) {
            Device.clearSoftkeys();

            lastCommand = -1;

            return;
        }

        Launcher.instance.suspend();
    }

    public final void onConfirm(int screen, int choice) {
        switch (screen) {
            case 41:
            case 46:
                // Choice 1 on screens 41 and 46 requests panel action 4 and starts the panel.
                if (choice == 1) {
                    menuPanel.request(4);

                    menuPanel.start();
                }

                break;

            case 42:
            case 43:
                if (choice == 1) {
                    // The resource starts with a page count byte, then four ints per page, stored
                    // column-wise so layout[j][i] is value j of page i.
                    byte[] data = Device.loadResource(131081);

                    ByteArrayInputStream byteStream = new ByteArrayInputStream(data);

                    DataInputStream input = new DataInputStream(byteStream);

                    try {
                        // A read error stops the parsing and leaves the rest of the layout at 0.
                        byte count = input.readByte();

                        AdPages.layout = new int[4][count];

                        for (int i = 0; i < count; i++) {
                            for (int j = 0; j < 4; j++) {
                                AdPages.layout[j][i] = input.readInt();
                            }
                        }

                        input.close();

                        byteStream.close();
                    } catch (IOException ioe) {
                    }

                    Device.prepareScreen(34, 216, null, 0);

                    String[] links;

                    String linkList;

                    // Links are separated by "!.!"; the first loop counts entries, for example
                    // "a!.!b" gives 2 and "a!.!!.!b" gives 3 with an empty middle entry.
                    if ((linkList = Device.getProperty(5)) != null) {
                        // Links are separated by "!.!"
                        int linkCount = 0;

                        int separator;

                        for (int start = 0; start < linkList.length(); start = separator + "!.!".length()) {
                            linkCount++;

                            if ((separator = linkList.indexOf("!.!", start)) == -1) {
                                break;
                            }
                        }

                        String[] parsed = new String[linkCount];

                        int start = 0;

                        // Language text inserted into links that lack a language parameter.
                        String language = Device.getText(217);

                        for (int i = 0; i < linkCount; i++) {
                            int end;

                            if ((end = linkList.indexOf("!.!", start)) == -1) {
                                end = linkList.length();
                            }

                            // An empty entry becomes "nolink", which handleKey turns into the
                            // no-link page.
                            if (start < end) {
                                String link = linkList.substring(start, end);

                                // "none" becomes null, "nolink" is kept, and any other link gets
                                // each missing parameter appended.
                                if ("none".equals(link)) {
                                    parsed[i] = null;
                                } else if (!"nolink".equals(link)) {
                                    // Add missing parameters
                                    if (link.indexOf("aid=") == -1) {
                                        link = link + "&aid=1111";
                                    }

                                    if (link.indexOf("clk=") == -1) {
                                        link = link + "&clk=0";
                                    }

                                    if (link.indexOf("car=") == -1) {
                                        link = link + "&car=" + Device.getProperty(2);
                                    }

                                    if (link.indexOf("lng") == -1) {
                                        link = link + "&lng=" + language;
                                    }

                                    parsed[i] = link;
                                } else {
                                    parsed[i] = "nolink";
                                }
                            } else {
                                parsed[i] = "nolink";
                            }

                            // Application property overrides the link
                            String override;

                            // An application property numbered by the link index replaces the
                            // parsed link; a trimmed value of "none" or equal to device property
                            // 25 becomes null.
                            if ((override = Device.getAppProperty("DCHOC-GMG-" + i)) != null
                                    && !override.equals("")) {
                                String trimmed;

                                if ((trimmed = override.trim()).equals("none") || trimmed.equals(Device.getProperty(25))) {
                                    trimmed = null;
                                }

                                parsed[i] = trimmed;
                            }

                            // Skips past the separator; the last entry has no separator and ends
                            // at the string's length.
                            start = end + "!.!".length();
                        }

                        links = parsed;
                    } else {
                        // Without a link list a single "none" entry is used.
                        links = new String[] { "none" };
                    }

                    // Layout rows are passed in the order 1, 3, 0, 2 together with the links.
                    AdPages.setup(AdPages.layout[1], AdPages.layout[3], AdPages.layout[0], AdPages.layout[2], links, 34, 5);

                    // Persists the settings record after the pages are set up.
                    saveSettings();

                    return;
                }

                break;

            default:
                break;
        }
    }

    /**
     * Widget types 4 and 5 count as text entries, which are centred and drawn without clearing the
     * screen.
     */
    private static boolean isTextEntry(Widget widget) {
        int t = widget.getType();

        return (t == 4 || t == 5);
    }

    /**
     * Decides whether an item may be added to a window; combinations not listed return true.
     */
    private boolean allowsAction(int objectId, int featureFlags) {
        switch (objectId) {
            case 0: {
                if (featureFlags == 8) {
                    return false;
                } else if (featureFlags == 1) {
                    // Exactly one of the two More games items is allowed, depending on whether the
                    // pages were visited; neither is allowed without the link list.
                    return hasMoreGames && !moreGamesVisited;
                } else if (featureFlags == 7) {
                    return hasMoreGames && moreGamesVisited;
                } else if (featureFlags == 4) {
                    return false;
                } else if (featureFlags == 0) {
                    // The panel item exists only while the panel has a title.
                    return menuPanel.getTitle() != null;
                } else if (featureFlags == 12) {
                    return false;
                } else if (featureFlags == 5) {
                    return false;
                } else if (featureFlags == 2) {
                    return false;
                } else if (featureFlags == 3) {
                    return true;
                } else if (featureFlags == 10) {
                    return hasLink;
                } else if (featureFlags == 5) {
                    return false;
                } else if (featureFlags == 11) {
                    return true;
                }
            } break;

            case 2: {
                if (featureFlags == 5) {
                    return false;
                } else if (featureFlags == 8) {
                    return false;
                } else if (featureFlags == 6) {
                    return false;
                } else if (featureFlags == 3) {
                    return true;
                } else if (featureFlags == 4) {
                    return false;
                }
            } break;

            case 4: {
                if (featureFlags == 0) {
                    return true;
                } else if (featureFlags == 1) {
                    return false;
                } else if (featureFlags == 2) {
                    return false;
                } else if (featureFlags == 4) {
                    // The language item is offered only when more than one language exists.
                    return Device.getLanguages().length > 1;
                } else if (featureFlags == 3) {
                    return false;
                }
            } break;

            case 10: {
                if (featureFlags == 1) {
                    return true;
                } else if (featureFlags == 2) {
                    return false;
                } else if (featureFlags == 4) {
                    return false;
                } else if (featureFlags == 3) {
                    return false;
                } else if (featureFlags == 5) {
                    // Item 5 of object 10 exists only in menu modes 0 and 1, the modes that create
                    // the level view.
                    return Menu.mode == 0 || Menu.mode == 1;
                }
            } break;

            case 13: {
                if (featureFlags == 1) {
                    return false;
                } else if (featureFlags == 2) {
                    return true;
                }
            } break;

            // Item 0 of object 24 additionally needs the level not to be the last of its world.
            case 24: {
                if (featureFlags == 0) {
                    // Only when a next level exists and this level had not been passed
                    return !passedBefore && GameBase.progress[GameBase.profile].level != GameBase.progress[GameBase.profile].levelsPerWorld - 1;
                } else if (featureFlags == 3) {
                    return false;
                }
            } break;

            default:
                break;
        }

        return true;
    }

    public final void initWindow(int objectId, Widget bid, int type, int itemCount,
        int style) {
        // Language list
        if (objectId == 8 || objectId == 9) {
            // Language lists get one item per device language, labelled by the first string of
            // each entry.
            String[][] languages = Device.getLanguages();

            bid.init(type, languages.length, style);

            // Object 8 uses action 45, which applies the language at once; object 9 uses action
            // 41, which applies it only when it differs from the device's current language.
            int action = objectId == 8 ? 45 : 41;

            for (int i = 0; i < languages.length; i++) {
                bid.addItem(i, 0, languages[i][0], null, action);
            }
        } else {
            // Other windows take the item count given by the framework.
            bid.init(type, itemCount, style);
        }
    }

    public final void setWindowTitle(Widget bid, String title, Image titleImage, int style) {
        // A title image replaces the text title.
        bid.setTitle(titleImage == null ? title : null, titleImage, style);
    }

    public final void setWindowLayout(Widget bid, int align, int spacing) {
        bid.setLayout(align, spacing);
    }

    public final void addText(int resource, Widget bid, int objectId, int itemType, String text,
        Image[] replacements, int action) {
        // Items refused by allowsAction are not added at all.
        if (!allowsAction(resource, objectId)) {
            return;
        }

        bid.addItem(objectId, itemType, text, replacements, action);

        // Item 1 of object 0 gets a table of six timing values.
        if (resource == 0 && objectId == 1) {
            bid.setItemTimings(objectId, new int[] {
                300, 300, 300, 300, 1000, 300
            });
        }
    }

    /**
     * Adds a choice item only when allowsAction allows it.
     */
    public final void addChoice(int resource, Widget bid, int objectId, String text, Image[] marker,
        String[] messages, Image[] accents, int action) {
        if (allowsAction(resource, objectId)) {
            bid.addChoice(objectId, text, marker, messages, accents, action);
        }
    }

    public final void checkItem(int resource, int objectId) {
        allowsAction(resource, objectId);
    }

    /**
     * Passes the text line straight to the widget.
     */
    public final void addTextLine(Widget bid, int objectId, int action, String firstLine,
        String secondLine, Image[] icons, int year, int imageIdx) {
        bid.addTextLine(objectId, action, firstLine, secondLine, icons, year, imageIdx);
    }

    public final void setWindowMode(Widget bid, int mode) {
        bid.setMode(mode);
    }

    // Text entries are centered above the command bar, others fill the screen
    public final void centerEntry(Widget bid) {
        // Non-entry widgets fill the screen; text entries use their preferred size centred above
        // the command bar.
        int offsetX, offsetY, viewWidth, viewHeight;

        viewWidth = Device.screenWidth();
        viewHeight = Device.screenHeight();

        offsetX = 0;
        offsetY = 0;

        if (isTextEntry(bid)) {
            int fullWidth = Device.screenWidth();

            int maxHeight = Device.screenHeight() - Device.commandBarHeight();

            viewWidth = bid.getPreferredWidth(fullWidth);

            viewHeight = bid.getPreferredHeight(viewWidth, maxHeight);

            // For example a 140x60 entry on a 176x208 screen with a 20-pixel bar sits at (18, 64).
            offsetX = (fullWidth - viewWidth) >> 1;

            offsetY = (maxHeight - viewHeight) >> 1;
        }

        ((Window) bid).setBounds(offsetX, offsetY, viewWidth, viewHeight);
    }

    /**
     * Screens 7, 8, 39 and 40 report false; all others report true.
     */
    public final boolean isInteractive(int screen) {
        switch (screen) {
        case 7:
        case 8:
        case 39:
        case 40:

            return false;

        default:

            return true;
        }
    }

    /**
     * Draws loading progress: the default loading screen until showProgress is set, then a bar on
     * the gradient background.
     */
    public final void paintProgress(Graphics g, int percentage) {
        int w = Device.screenWidth();

        int h = Device.screenHeight();

        if (!showProgress) {
            RollRush.drawLoading(g, percentage);
            return;
        }

        Widget.fillGradient(g, 0, 0, w, h, 0x134800, 0xA2E00, 3);

        GameBase.titleFont.invalidate();

        GameBase.titleFont.invalidate();

        // Bar size relative to a 176x208 screen
        int width = (Device.screenWidth() * 88) / 176;
        // Bar width is half the screen width and its height 8/208 of the screen height with a
        // minimum of 5: on 176x208 it is 88x8.
        int height = (Device.screenHeight() << 3) / 208;

        height = height < 5 ? 5 : height;

        // Subtraction binds tighter than >>, so this centres the bar: (176 - 88) >> 1 = 44.
        int barX = Device.screenWidth() - width >> 1;

        int barY = Device.screenHeight() - height >> 1;

        // The fill spans the inside of the bar less 2-pixel borders: at 50% on an 88-pixel bar,
        // (88 - 4) * 50 / 100 = 42.
        int fill = (width - 4) * percentage / 100;

        // Bar border
        g.setColor(0xFFFF00);

        g.drawRect(barX, barY, width - 1, height - 1);

        // Progress
        g.fillRect(barX + 2, barY + 2, fill, height - 4);

        // The clip is reset to the full screen after the bar is drawn.
        g.setClip(0, 0, w, h);

        GameBase.textFont.invalidate();
    }

    /**
     * On sets vibration level 3 and off sets level 0, matching the nonzero check in
     * applyItemState.
     */
    private static void setVibration(boolean on) {
        Device.setVibrationLevel(on ? 3 : 0);
    }

    private static void populateMenu(Widget list) {
        new Animation(AnimationData.loadFrames(new int[] {
            -1, -1, -1
        }, true), false);

        // Same labelling as enterScreen case 19, for however many items the list already has.
        for (int i = 0; i < list.itemCount; i++) {
            if (GameBase.progress[GameBase.profile].worldUnlocked[i]) {
                list.setItem(i, 0, Device.getText(GameScene.worldNames[i]), list.getItemType(i));

                list.setItemState(i, 0);
            } else {
                list.setItem(i, 0, Device.getText(GameScene.worldNames[i])
                             + " (" + Device.getText(28) + ")", list.getItemType(i));

                list.setItemState(i, 1);
            }
        }

        list.setSize(Device.screenWidth(), Device.screenHeight());
    }

    /**
     * Labels each level of the current world, marking locked ones, and when pickDefault is set
     * picks the level to select before setting the selection.
     */
    private static void populateLevels(Widget list, boolean pickDefault) {
        Progress current = GameBase.progress[GameBase.profile];

        new Animation(AnimationData.loadFrames(new int[] {
                -1, -1, -1
            }, true), false);

        // Unlocked levels show text 128 and the number from 1; locked ones also get text 28 in
        // parentheses and state 1.
        for (int i = 0; i < current.levelsPerWorld; i++) {
            String name;

            if (current.levelUnlocked[current.world][i]) {
                name = Device.getText(128) + " " + (i + 1);

                list.setItemState(i, 0);
            } else {
                name = Device.getText(128) + " " + (i + 1) + " ("
                               + Device.getText(28) + ")";

                list.setItemState(i, 1);
            }

            list.setItem(i, 0, name, list.getItemType(i));
        }

        list.setSize(Device.screenWidth(), Device.screenHeight());

        if (pickDefault) {
            // i ends at the first unlocked level, or at levelsPerWorld when the world has none.
            int i;

            // Find the first unlocked level
            for (i = 0; i < GameBase.progress[GameBase.profile].levelsPerWorld && !current.levelUnlocked[current.world][i]; i++) {
            }

            // Mode 2 starts at level 0; in the furthest world with some unlocked level the
            // furthest level is chosen, otherwise level 0.
            if (Menu.mode == 2) {
                current.level = 0;
            } else if ((current.world == current.maxWorld && i != GameBase.progress[GameBase.profile].levelsPerWorld)) {
                current.level = 0;

                if (current.world == current.maxWorld) {
                    current.level = current.maxLevel;
                }
            } else {
                current.level = 0;
            }
        }

        // Selects current.level whether or not a default was picked.
        list.setSelectedIndex(current.level);
    }

    /**
     * Chooses the starting world: world 0 when every level of every world is unlocked, otherwise
     * the furthest world reached.
     */
    private static void loadLevel() {
        // Stays true only if the scan below finds no locked level; the first locked one ends both
        // loops.
        boolean finished = true;

        for (int i = 0; i < GameBase.progress[GameBase.profile].worldCount; i++) {
            for (int j = 0; j < GameBase.progress[GameBase.profile].levelsPerWorld; j++) {
                if (GameBase.progress[GameBase.profile].levelUnlocked[i][j] == false) {
                    finished = false;

                    break;
                }
            }

            if (finished == false) {
                break;
            }
        }

        if (finished) {
            // Reset to starting point
            GameBase.progress[GameBase.profile].world = 0;
        } else {
            // Start from the last unlocked world
            GameBase.progress[GameBase.profile].world = GameBase.progress[GameBase.profile].maxWorld;
        }
    }

    /**
     * Writes one progress slot to its record; in cheat mode it returns without writing, so cheat
     * progress is not stored.
     */
    private static void saveGame(int slot) {
        if (GameScene.cheatEntered) {
            return;
        }

        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

        DataOutputStream output = new DataOutputStream(byteStream);

        try {
            // This leading 0 byte is the one the constructor skips before reading progress.
            output.write(0);

            // A write error is ignored and the record is left as it was.
            GameBase.progress[slot].write(output).close();

            // Save to RMS
            Device.saveRecord("gamedata" + slot, byteStream.toByteArray(), 0);
        } catch (IOException ioe) {
        }
    }

    /**
     * Makes handleKey skip its next call.
     */
    public final void onResume() {
        skipNextKey = true;
    }

    /**
     * Writes the four-byte settings record read by the constructor: byte 0 the language index,
     * byte 3 the More games flag, bytes 1 and 2 left at 0.
     */
    private void saveSettings() {
        byte[] data = new byte[4];

        // A selectedSlot of -1 is stored as the byte -1.
        data[0] = (byte) selectedSlot;

        data[3] = (byte) (moreGamesVisited ? 1 : 0);

        Device.saveRecord("settings", data, 1);
    }

}
