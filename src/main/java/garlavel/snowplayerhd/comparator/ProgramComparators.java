/*
 * Supplies comparators that order Program objects either numerically by playing time or by their
 * channel's name, for use with sorting or ordered collections. Each getter builds a new comparator
 * object, and the class itself cannot be instantiated.
 */
package garlavel.snowplayerhd.comparator;

import java.util.Comparator;

import garlavel.snowplayerhd.model.Program;

public final class ProgramComparators {

    private ProgramComparators() {
    }

    public static Comparator<Program> getProgramPlayingTimeComparator(){
        return new ProgramPlayingTimeComparator();
    }

    public static Comparator<Program> getChannelNameComparator() {
        return new ChannelNameComparator();
    }








    private static class ProgramPlayingTimeComparator implements Comparator<Program> {
        @Override
        public int compare(Program p1, Program p2) {
            // A three-way test returns -1, 1 or 0 directly rather than a difference; for example,
            // times 5 and 9 give -1, and equal times give 0.
            return p1.getProgramPlayingTime() < p2.getProgramPlayingTime() ? -1
                    : p1.getProgramPlayingTime() > p2.getProgramPlayingTime() ? 1 : 0;
        }
    }

    private static class ChannelNameComparator implements Comparator<Program> {
        @Override
        public int compare(Program p1, Program p2) {
            // Uses the channel name's own compareTo; a program whose channel is null throws
            // NullPointerException here.
            return p1.getChannel().getChannelName().
                    compareTo(p2.getChannel().getChannelName());
        }
    }

}
