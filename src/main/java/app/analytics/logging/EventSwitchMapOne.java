/*
 * Builds two int tables, one for LoginMethod and one for AnalyticsEvent, each indexed by a
 * constant's ordinal and holding a small case number. Both are filled once in static
 * initialization and then read by index. Any constant that is not listed keeps the array default
 * of 0, which matches no case number.
 */
package app.analytics.logging;

import app.core.support.AnalyticsEvent;
import app.core.support.LoginMethod;

/**
 * Ordinal lookup tables for switching on {@link LoginMethod} and {@link AnalyticsEvent}.
 */
public final class EventSwitchMapOne {
    /**
     * The array is sized from values().length, so every LoginMethod ordinal is a valid index. Only
     * PASSWORDLESS_EMAIL and FACEBOOK get the case numbers 1 and 2; for example, indexing with
     * FACEBOOK.ordinal() yields 2.
     */
    public static final int[] $SwitchMap$app$analytics$events$LoginMethod = new int[LoginMethod.values().length];
    public static final int[] $SwitchMap$app$analytics$events$AnalyticsEvent;

    static {
        // This field initializer runs before the static block because it comes first in the
        // source, so the array already exists when these writes happen.
        $SwitchMap$app$analytics$events$LoginMethod[LoginMethod.PASSWORDLESS_EMAIL.ordinal()] = 1;
        $SwitchMap$app$analytics$events$LoginMethod[LoginMethod.FACEBOOK.ordinal()] = 2;
        // The event table is allocated here, before any entry is written; moving an assignment
        // above this line would throw NullPointerException during class initialization.
        $SwitchMap$app$analytics$events$AnalyticsEvent = new int[AnalyticsEvent.values().length];
        // Case numbers run from 1 to 22 in listing order, one per constant. For example,
        // USER_LOGGED_OUT.ordinal() maps to 15 whatever its position in the enum.
        $SwitchMap$app$analytics$events$AnalyticsEvent[AnalyticsEvent.USER_PICKED_WINNER.ordinal()] = 1;
        $SwitchMap$app$analytics$events$AnalyticsEvent[AnalyticsEvent.USER_CLICKED_AD.ordinal()] = 2;
        $SwitchMap$app$analytics$events$AnalyticsEvent[AnalyticsEvent.AD_FAILED_LOAD.ordinal()] = 3;
        $SwitchMap$app$analytics$events$AnalyticsEvent[AnalyticsEvent.AD_SUCCESSFUL_LOAD.ordinal()] = 4;
        $SwitchMap$app$analytics$events$AnalyticsEvent[AnalyticsEvent.USER_CLOSED_AD.ordinal()] = 5;
        $SwitchMap$app$analytics$events$AnalyticsEvent[AnalyticsEvent.USER_OPENED_AD.ordinal()] = 6;
        $SwitchMap$app$analytics$events$AnalyticsEvent[AnalyticsEvent.USER_VIEWED_AD.ordinal()] = 7;
        $SwitchMap$app$analytics$events$AnalyticsEvent[AnalyticsEvent.COMPLETE_SET_GAMES.ordinal()] = 8;
        $SwitchMap$app$analytics$events$AnalyticsEvent[AnalyticsEvent.FACEBOOK_LOGIN_DENIED_EMAIL.ordinal()] = 9;
        $SwitchMap$app$analytics$events$AnalyticsEvent[AnalyticsEvent.SIGNUP_LOGIN_FLOW_COMPLETE.ordinal()] = 10;
        $SwitchMap$app$analytics$events$AnalyticsEvent[AnalyticsEvent.USER_ADD_FRIEND_INVITE.ordinal()] = 11;
        $SwitchMap$app$analytics$events$AnalyticsEvent[AnalyticsEvent.NOT_NOW_ENCOURAGE_INVITE_FRIENDS.ordinal()] = 12;
        $SwitchMap$app$analytics$events$AnalyticsEvent[AnalyticsEvent.ADD_FIRST_FRIEND_AFTER_ENCOURAGED.ordinal()] = 13;
        $SwitchMap$app$analytics$events$AnalyticsEvent[AnalyticsEvent.VIEW_LEADERBOARD.ordinal()] = 14;
        $SwitchMap$app$analytics$events$AnalyticsEvent[AnalyticsEvent.USER_LOGGED_OUT.ordinal()] = 15;
        $SwitchMap$app$analytics$events$AnalyticsEvent[AnalyticsEvent.ADD_FRIEND_FROM_SUGGESTED_FRIENDS_LIST.ordinal()] = 16;
        $SwitchMap$app$analytics$events$AnalyticsEvent[AnalyticsEvent.ADD_PHONE_NUMBER_TO_ACCOUNT.ordinal()] = 17;
        $SwitchMap$app$analytics$events$AnalyticsEvent[AnalyticsEvent.CONTACT_PERMISSION_DECISION.ordinal()] = 18;
        $SwitchMap$app$analytics$events$AnalyticsEvent[AnalyticsEvent.INVITE_CONTACT_FROM_FRIENDS_LIST.ordinal()] = 19;
        $SwitchMap$app$analytics$events$AnalyticsEvent[AnalyticsEvent.ACCEPT_FRIEND_REQUEST.ordinal()] = 20;
        $SwitchMap$app$analytics$events$AnalyticsEvent[AnalyticsEvent.DENY_FRIEND_REQUEST.ordinal()] = 21;
        $SwitchMap$app$analytics$events$AnalyticsEvent[AnalyticsEvent.RESPONSE_FRIEND_REQUEST_FROM_FRIEND_CODE.ordinal()] = 22;
    }
}
