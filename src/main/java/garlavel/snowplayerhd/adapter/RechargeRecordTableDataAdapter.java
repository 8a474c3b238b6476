/*
 * Renders recharge records as table cells, one column per record field: recharge time, payment,
 * service name, start date and end date for column indexes 0 to 4. getDefaultCellView picks a
 * renderer by column, and getLongPressCellView reuses it for every column except payment, which it
 * renders again the same way. Each call builds a fresh TextView with 10-unit text and 10-pixel
 * padding.
 */
package garlavel.snowplayerhd.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.codecrafters.tableview.TableView;
import de.codecrafters.tableview.toolkit.LongPressAwareTableDataAdapter;

import java.text.NumberFormat;
import java.util.List;

import garlavel.snowplayerhd.model.RechargeRecord;

public class RechargeRecordTableDataAdapter extends LongPressAwareTableDataAdapter<RechargeRecord> {
    /**
     * Passed to TextView.setTextSize(float), which reads it as scaled pixels.
     */
    private static final int TEXT_SIZE = 10;
    /**
     * One default-locale number format created when the class loads and shared by all instances;
     * for example a payment of 1234.5 formats as "1,234.5" under an English locale.
     */
    private static final NumberFormat PRICE_FORMATTER = NumberFormat.getNumberInstance();

    public RechargeRecordTableDataAdapter(final Context context, final List<RechargeRecord> data, final TableView<RechargeRecord> tableView) {
        super(context, data, tableView);
    }

    @Override
    public View getDefaultCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        final RechargeRecord rechargeRecord = getRowData(rowIndex);
        View renderedView = null;

        // A column index outside 0 to 4 leaves renderedView null, and null is returned.
        switch (columnIndex) {
            case 0:
                renderedView = renderRechargeTime(rechargeRecord);
                break;
            case 1:
                renderedView = renderPayment(rechargeRecord);
                break;
            case 2:
                renderedView = renderServiceName(rechargeRecord);
                break;
            case 3:
                renderedView = renderStartDate(rechargeRecord);
                break;
            case 4:
                renderedView = renderEndDate(rechargeRecord);
                break;
        }

        return renderedView;
    }

    @Override
    public View getLongPressCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        final RechargeRecord rechargeRecord = getRowData(rowIndex);
        View renderedView = null;

        // The long-press view matches the default for every column: column 1 calls renderPayment
        // directly, and the rest go through getDefaultCellView, which fetches the row data again.
        switch (columnIndex) {
            case 0:
                renderedView = getDefaultCellView(rowIndex, columnIndex, parentView);
                break;
            case 1:
                renderedView = renderPayment(rechargeRecord);
                break;
            case 2:
                renderedView = getDefaultCellView(rowIndex, columnIndex, parentView);
                break;
            case 3:
                renderedView = getDefaultCellView(rowIndex, columnIndex, parentView);
                break;
            case 4:
                renderedView = getDefaultCellView(rowIndex, columnIndex, parentView);
                break;
        }

        return renderedView;
    }

    private View renderRechargeTime(final RechargeRecord rechargeRecord) {
        return renderString(rechargeRecord.rechargeTime);
    }

    private View renderPayment(final RechargeRecord rechargeRecord) {
        final String payment = PRICE_FORMATTER.format(rechargeRecord.payment);
        final TextView textView = new TextView(getContext());
        textView.setText(payment);
        // Right-aligned so that payment amounts in a column line up at their last digit.
        textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        textView.setPadding(10, 10, 10, 10);
        textView.setTextSize(TEXT_SIZE);
        return textView;
    }

    private View renderServiceName(final RechargeRecord rechargeRecord) {
        final TextView textView = new TextView(getContext());
        textView.setText(rechargeRecord.serviceName);
        textView.setGravity(Gravity.LEFT);
        textView.setPadding(10, 10, 10, 10);
        // Lets long service names wrap onto several lines instead of being cut to one.
        textView.setSingleLine(false);
        textView.setTextSize(TEXT_SIZE);
        return textView;
    }

    private View renderStartDate(final RechargeRecord rechargeRecord) {
        return renderString(rechargeRecord.startDate);
    }

    private View renderEndDate(final RechargeRecord rechargeRecord) {
        return renderString(rechargeRecord.endDate);
    }

    /**
     * Shared renderer for the time and date columns; centered, unlike the right-aligned payment
     * and left-aligned service name.
     */
    private View renderString(final String value) {
        final TextView textView = new TextView(getContext());
        textView.setText(value);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(10, 10, 10, 10);
        textView.setTextSize(TEXT_SIZE);
        return textView;
    }
}
