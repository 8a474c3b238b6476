/*
 * Supplies comparators that order RechargeRecord objects by recharge time, payment, start date,
 * end date or service name, reading the record's fields directly. Each getter creates a new
 * comparator, and the holder class cannot be instantiated. Apart from payment, every field is
 * ordered by its own compareTo, so a null field in the record on the left throws
 * NullPointerException.
 */
package garlavel.snowplayerhd.comparator;

import java.util.Comparator;

import garlavel.snowplayerhd.model.RechargeRecord;

public final class RechargeRecordComparators {

    private RechargeRecordComparators() {
    }

    public static Comparator<RechargeRecord> getRechargeTimeComparator(){
        return new RechargeTimeComparator();
    }

    public static Comparator<RechargeRecord> getPaymentComparator(){
        return new PaymentComparator();
    }

    public static Comparator<RechargeRecord> getStartDateComparator(){
        return new StartDateComparator();
    }

    public static Comparator<RechargeRecord> getEndDateComparator() {
        return new EndDateComparator();
    }

    public static Comparator<RechargeRecord> getServiceNameComparator() {
        return new ServiceNameComparator();
    }







    private static class RechargeTimeComparator implements Comparator<RechargeRecord> {
        @Override
        public int compare(RechargeRecord p1, RechargeRecord p2) {
            // Natural ordering of rechargeTime; with a null value on either side, the result
            // depends on that type's compareTo.
            return p1.rechargeTime.compareTo(p2.rechargeTime);
        }
    }

    private static class PaymentComparator implements Comparator<RechargeRecord> {
        @Override
        public int compare(RechargeRecord p1, RechargeRecord p2) {
            // Numeric three-way comparison: for example, payments 20 and 50 give -1, payments 50
            // and 20 give 1, and equal payments give 0, so equal amounts keep their relative order
            // in a stable sort.
            return p1.payment < p2.payment ? -1
                    : p1.payment > p2.payment ? 1 : 0;
        }
    }

    private static class StartDateComparator implements Comparator<RechargeRecord> {
        @Override
        public int compare(RechargeRecord p1, RechargeRecord p2) {
            // Orders by the natural ordering of startDate, ascending.
            return p1.startDate.compareTo(p2.startDate);
        }
    }

    private static class EndDateComparator implements Comparator<RechargeRecord> {
        @Override
        public int compare(RechargeRecord p1, RechargeRecord p2) {
            // Orders by the natural ordering of endDate, ascending, in the same way as the start
            // date.
            return p1.endDate.compareTo(p2.endDate);
        }
    }

    private static class ServiceNameComparator implements Comparator<RechargeRecord> {
        @Override
        public int compare(RechargeRecord p1, RechargeRecord p2) {
            // Orders by serviceName's own compareTo; if it is a String, the order is lexicographic
            // and case-sensitive.
            return p1.serviceName.compareTo(p2.serviceName);
        }
    }

}
