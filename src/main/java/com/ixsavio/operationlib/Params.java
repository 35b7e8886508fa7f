package com.ixsavio.operationlib;

import android.graphics.Color;

/**
 * Global settings held in mutable statics and read across the app.
 */
public class Params
{
    public static boolean chantier_en_cours = true;

    // couleur des scenes
    public static int foreground = Color.GRAY; // couleur des chiffres de la grille
    public static int highlight = Color.WHITE;
    public static int background  = Color.BLACK;
    public static int emphasize = Color.YELLOW;

    public static boolean debug = false;

    public static double highlight_time = 0.5; // temps (en secondes) entre ce que l'on
    // touche et la validation chiffre par chiffre du clavier
    public static double highlight_scale = 2; // l'echelle multiplicatrice des boutons qui s'illuminent
    public static boolean blinking_numpad = false; // faire clignoter le numpad

    public static boolean touch_pause = false; // activation du bouton pause pour que la souris ne soit
    // pas active pour des pauses internes de l'application

    public static boolean mode_long = true;
    public static boolean decimal = false; // est-on en mode decimal decale ?
    public static boolean decimal_enabled = true; //est-ce que le mode decimal est possible
    public static boolean soustraction = true; //si on a le droit à la méthode par soustraction

    /**
     * col_nb and lig_nb set the scene grid, for example in SceneAchat.restart.
     */
    public static int col_nb = 10; // par defaut
    public static int lig_nb = 13;
    public static int op_grid_col_nb = 12;
    public static int op_grid_lig_nb = 20;

    public static boolean score = true; // est-ce que le score est actif ?
    public static boolean chrono = false; //est-ce que le chrono est actif
    public static boolean bouton_detail = false; // commentaire sur la réponse (DEPRECATED)


    public static String filename = "division_scores.txt"; // nom du fichier pour les meilleurs scores
    public static String op_filename = "division_op.txt"; // nom du fichier sauvegarde pour les opés en cours

    public static double indication_first = 5.0; // les indications apparaissent en 5 et reaparaissent tous
    public static double indication_time_interval = 7.0; // les 7 secondes

    public static boolean inappbilling = true; // version payante (achat des 10 opés en plus)

    public static int init_op_nb = 5; // par defaut 5 opérations
    public static String price_10_op_str = "$0.99"; // prix par défaut
    public static String price_ill_op_str = "$1.99";
    public static String price_premium_str = "$1.99";

    public static boolean english_style = true; // pour ecrire comme en US : dividende divisé par le diviseur
    public static String lang = "unknown";
    public static String country = "unknown";
    public static boolean speaker = false;

    public static boolean japanese = false;

    /**
     * Starts as the text "null", not a null reference.
     */
    public static String firebaseToken = "null";

    // COMM WITH SERVER //////////
    public static int wait_for_new_operation = 10; //temps en seconde d'attente d'une nouvelle opération, si non premium
    public static int long_wait_for_new_operation = 10; //temps en seconde d'attente d'une nouvelle opération, si non premium
    public static boolean premium = false; //si la version premium est faite
    public static boolean push_comment = true; //si on envoie tous les commentaires au server
    public static int minimum_time_between_ad = 90; // temps minimum (en secondes) entre deux annonces
    public static int minimum_time_between_ad_for_FR_and_BR = 90; // idem pour les langues fr et pt
    public static int ad_pause_delay = 2; // delai (en secondes) avant de lancer l'annonce
    public static int start_regular_ad_delay = 180; // cooldown pour eviter de lancer la pub pour un utilisateur à peine lancé
    /**
     * 1800 s is 30 minutes.
     */
    public static int tmp_premium_duration = 1800; // 30 mn de version premium offerte

    public static boolean tmp_premium_available = true; // Si l'option de version premium temporaire est disponible
    public static boolean ask_for_premium_comment_in_dialog = false;
    public static double pos_lat = 0.0;
    public static double pos_long = 0.0;
    public static String address = "?";

    public static int finished_operation = 0;
    public static boolean comment_left = false; // mis à vrai si on fait un commentaire

    public static boolean request_comment_for_premium = false; // si on finit une opé et qu'on a pas encore laissé de commentaire privilégié
    public static boolean in_comment_for_premium = false; // si ca y est, on est dans ce mode

    public static String app_version = "?";

    /**
     * Always returns false.
     */
    public static boolean launch_ad_at_beginning()
    {
        return(false);
    }

    public static int ad_level = 1;

    public static boolean test_video = false;

    public static int mark = -1; // les marques du serveur
    /**
     * Default operations as {dividend, divisor} pairs, cycled by next_default_op().
     */
    public static int default_op[][] = { {35,3} , {53,4}, {87,7}, {36,6}, {45,12}, {56,5} , {62,14}, {46,8}, {82,11}};
    public static int default_op_idx = 0;

    public static int get_minimum_time_between_ad()
    {
        // Languages fr and pt use their own gap; both gaps are 90 s by default.
        if (lang.equals("fr") || lang.equals("pt")) return(minimum_time_between_ad_for_FR_and_BR);
        else return(minimum_time_between_ad);
    }

    public static int default_dividend()
    {
        int res = 35;
        // An index outside the table falls back to 35 here and 3 for the divisor.
        try { res = default_op[default_op_idx][0]; } catch (Exception e) {}
        return(res);
    }

    public static int default_divisor()
    {
        int res = 3;
        try { res = default_op[default_op_idx][1]; } catch (Exception e) {}
        return(res);
    }

    public static void next_default_op()
    {
        default_op_idx += 1;
        // Wraps back to the first pair after the ninth.
        if (default_op_idx >= default_op.length) default_op_idx = 0;
    }

    public static boolean regular_ask_for_comment = false;
    public static boolean comment_button_in_menu = false;

    public static float time_spent_in_operation = 0f; // compteur pour certains freeze

    public static int show_buy_page_delay = 90; // temps minimum apres le lancement de l'appli ou de l'opé
    /**
     * A percentage.
     */
    public static int show_buy_page_freq = 50; // en pourcentage du temps additionnel

    public static int eval_page_delay = 120; // combien de secondes avant de donner une pub pour mettre 5 étoiles ?

    public static boolean server_active = true;
    public static String server_address = "tcp://127.0.0.1:5559"; // the game's server, on this machine

    public static boolean division_specific = true;

    public static int game_grid_col_nb = 9; //TODO à changer à l'avenir
    public static int game_grid_lig_nb = 18;

    public static boolean facebook_active = false;
    public static boolean pub_other_op = true; // version détournée de la pub. On dit de faire d'autres opés que la division

    public static boolean amazon_fire_version = false;

    public static boolean enable_eval_page = true;

    public static boolean game_version = false; // pour modifier quasiment toutes les scenes

    public static boolean debug_ads = false;

    public static boolean ad_active = true;

    public static boolean enable_adcolony = true;
    public static boolean enable_mopub = true;
    public static boolean enable_unity = true;

    public static int adcolony_delay = 60; // Temps avant d'afficher la pub AdColony

    public static int mopub_ratio = 1; // pourcentage d'annonce pour mopub
    public static int adcolony_ratio = 1; // pourcentage d'annonce pour adcolony
    public static int unity_ad_ratio = 1; // pourcentage d'annonce de video unity ads

    /**
     * The remainder after mopub and adcolony, 100-1-1 = 98 by default; unity_ad_ratio is not
     * subtracted.
     */
    public static int admob_ratio()
    {
        return(100 - mopub_ratio - adcolony_ratio); // TODO sinon inclure unity inclure dans ce ratio...
    }

    public static float sg_help_delay = 20f; //time before showing help if the player does nothing

    public static boolean update_params_from_server = true; //to update ad and value at start
}
