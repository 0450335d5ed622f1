/*
 * Callback through which the FAQ home's module rows hand their looked-up views to one
 * implementation that fills them. Announcement and notification pass the same three views, and hot
 * topics and the FAQ section pass the same seven, so one routine can fill each pair; search and
 * the two ongoing modules each pass a single custom widget.
 */
package net.garrimex.ui.adapter.faq.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import net.garrimex.ui.widget.GarriMexFaqCardLayout;
import net.garrimex.ui.widget.GarriMexFaqInTaskCenterModule;
import net.garrimex.ui.widget.GarriMexFaqInTicketModule;
import net.garrimex.ui.widget.GarriMexFakeSearch;

/** Fills the views of each FAQ home module; the module adapters only look the views up. */
public interface FaqHomeModuleBinder {
    void onBindAnnouncement(ViewGroup outer, ImageView icon, ViewFlipper flipper);

    void onBindNotification(ViewGroup outer, ImageView icon, ViewFlipper flipper);

    void onBindHotTopics(ViewGroup outer, View card, View cardFill, View titleRow, ImageView titleIcon,
                         TextView title, GarriMexFaqCardLayout cardList);

    void onBindFaqSection(ViewGroup outer, View card, View cardFill, View titleRow, ImageView titleIcon,
                          TextView title, GarriMexFaqCardLayout cardList);

    void onBindSearch(GarriMexFakeSearch fakeSearch);

    void onBindOngoingTask(GarriMexFaqInTaskCenterModule module);

    void onBindOngoingTicket(GarriMexFaqInTicketModule module);
}
