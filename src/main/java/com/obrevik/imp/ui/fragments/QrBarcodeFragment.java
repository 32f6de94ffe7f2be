/*
 * Shows the tickets of one program as scannable codes, one ticket at a time, using the program and
 * currency objects left in ObjectTransferManager under "ticket" and "currency". The screen width
 * is measured and the format table filled before the views are built, because setInfos, called at
 * the end of initViews, needs both to encode the first ticket. codePosition selects the ticket and
 * barcodeTypePosition selects the format. Horizontal swipes change the ticket and the three
 * buttons change the format, and each change re-encodes the current ticket's BarCode with ZXing
 * into a bitmap.
 */
package com.obrevik.imp.ui.fragments;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.datamodels.ticket.CurrencyInfo;
import com.obrevik.imp.datamodels.ticket.Programs;
import com.obrevik.imp.datamodels.ticket.Tickets;
import com.obrevik.imp.managers.ObjectTransferManager;
import com.obrevik.imp.managers.UIManager;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class QrBarcodeFragment extends Fragment implements View.OnClickListener,
		View.OnTouchListener {

	private Button btnQr, btnBarcode, btnPdf;
	private ImageView ivCode;
	private TextView tvSector, tvRow, tvSeat, tvPrice, tvPosition, tvCode,
			tvVoucher, tvArrival;
	private CurrencyInfo currencyInfo;
	private Programs program;
	private Map<Integer, BarcodeFormat> codes = new HashMap<Integer, BarcodeFormat>();
	/**
	 * Passed to every encode call. No hints are put into it here.
	 */
	Map<EncodeHintType, Object> hintTypeMap = new Hashtable<EncodeHintType, Object>();
	private MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
	/**
	 * Index of the ticket shown, kept between 0 and the last index of program.Tickets by the swipe
	 * handler.
	 */
	private int codePosition = 0;
	/**
	 * Key into codes. It starts at 0, so PDF417 is the first format shown.
	 */
	private int barcodeTypePosition = 0;
	private float lastX;
	private float lastY;
	private LinearLayout llInfos;
	private LinearLayout llRow;
	private LinearLayout llSeat;
	/**
	 * Screen width in pixels. It is used as the code width and, divided by 3, as the height of
	 * non-QR codes.
	 */
	private int widthHeight;

	private static final String QRCODE = "QR";
	private static final String BARCODE = "Barcode";
	private static final String PDF417 = "Pdf 417";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_barcode_qr, container,
				false);

		IMPApplication.changeLanguage(UIManager.getLanguage());

		program = (Programs) ObjectTransferManager.getTypedObject("ticket");
		currencyInfo = (CurrencyInfo) ObjectTransferManager
				.getTypedObject("currency");

		// Without both objects, the fragment leaves via back press and returns the inflated view
		// without wiring it.
		if (program == null || currencyInfo == null) {
			getActivity().onBackPressed();

		} else {
			getScreenSize();
			initMap();
			initViews(view);
		}
		return view;
	}

	/**
	 * Encodes str into a black-on-white RGB_565 bitmap, one pixel per matrix cell. It returns null
	 * for an empty string or when ZXing cannot encode it, which clears the image view.
	 */
	private Bitmap encodeAsBitmap(String str, BarcodeFormat barcodeFormat,
			int width, int height) {
		BitMatrix result;
		Bitmap bitmap = null;

		// QR codes are square
		if (barcodeFormat == BarcodeFormat.QR_CODE) {
			// On a 1080-pixel-wide screen, QR is requested at 1080×1080, while PDF417 and Code 128
			// are requested at 1080×360.
			height = width;
		}
		if (!str.equals("")) {
			try {
				result = multiFormatWriter.encode(str, barcodeFormat, width,
						height, hintTypeMap);
			} catch (WriterException e) {
				e.printStackTrace();
				return null;
			}

			// The bitmap size comes from the matrix, which may differ from the requested width and
			// height.
			int w = result.getWidth();
			int h = result.getHeight();

			bitmap = Bitmap
					.createBitmap(w, h, Bitmap.Config.RGB_565);
			
			for (int x = 0; x < w; x++) {
				for (int y = 0; y < h; y++) {
					bitmap.setPixel(x, y, result.get(x, y) ? Color.BLACK
							: Color.WHITE);
				}
			}

		}
		return bitmap;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		// Returning true for the down event keeps the following move and up events coming to this
		// listener.
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// A horizontal swipe pages through the tickets
			float currentX = event.getX();
			float currentY = event.getY();
			// Example: a press at x 600 and a release at x 200, with y moving 50, counts as a
			// swipe left and shows the next ticket. The end checks stop at the first and last
			// ticket.
			if (lastX > currentX
					&& Math.abs(lastX - currentX) > Math.abs(lastY - currentY)) {

				if (codePosition < program.Tickets.size() - 1) {

					codePosition++;
					setInfos();
				}
			}
			if (lastX < currentX
					&& Math.abs(lastX - currentX) > Math.abs(lastY - currentY)) {
				if (codePosition > 0) {
					codePosition--;
					setInfos();
				}
			}
			break;

		default:
			break;
		}
		return true;
	}

	private void initViews(View v) {
		btnQr = (Button) v.findViewById(R.id.btn_qr);
		btnQr.setOnClickListener(this);
		btnQr.setText(QRCODE);

		btnBarcode = (Button) v.findViewById(R.id.btn_barcode);
		btnBarcode.setOnClickListener(this);
		btnBarcode.setText(BARCODE);

		btnPdf = (Button) v.findViewById(R.id.btn_pdf);
		btnPdf.setOnClickListener(this);
		btnPdf.setText(PDF417);

		tvSector = (TextView) v.findViewById(R.id.tvSector);
		tvRow = (TextView) v.findViewById(R.id.tvRow);
		tvSeat = (TextView) v.findViewById(R.id.tvSeat);
		tvPrice = (TextView) v.findViewById(R.id.tvPrice);
		LinearLayout llQrCode = (LinearLayout) v.findViewById(R.id.llQrCode);
		llInfos = (LinearLayout) v.findViewById(R.id.ll_infos);
		llRow = (LinearLayout) v.findViewById(R.id.ll_row);
		llSeat = (LinearLayout) v.findViewById(R.id.ll_seat);
		tvPosition = (TextView) v.findViewById(R.id.tvPosition);
		ivCode = (ImageView) v.findViewById(R.id.ivCode);
		// Swipes are detected on the code area only.
		llQrCode.setOnTouchListener(this);
		tvCode = (TextView) v.findViewById(R.id.tvCode);
		tvVoucher = (TextView) v.findViewById(R.id.tv_is_voucher);
		tvArrival = (TextView) v.findViewById(R.id.tv_is_arrival);

		setInfos();
	}

	private void setInfos() {

		// E-tickets show sector, price and seat details, while other tickets show only the voucher
		// label.
		if (program.Tickets.get(codePosition).IsETicket) {
			Tickets t = program.Tickets.get(codePosition);
			tvVoucher.setVisibility(View.GONE);
			llInfos.setVisibility(View.VISIBLE);

			tvSector.setText(t.SectorName);
			// The price is printed with Float.toString followed by the currency text, so 250 shows
			// as 250.0 and then the currency.
			tvPrice.setText(Float.toString(t.Price) + currencyInfo.Currency);
			// Row and seat both "0" means no assigned seat, so the arrival notice replaces the row
			// and seat fields.
			if (t.RowName.equals("0") && t.SeatName.equals("0")) {
				tvArrival.setVisibility(View.VISIBLE);
				llRow.setVisibility(View.GONE);
				llSeat.setVisibility(View.GONE);
			} else {
				llSeat.setVisibility(View.VISIBLE);
				llRow.setVisibility(View.VISIBLE);
				tvArrival.setVisibility(View.GONE);

				tvRow.setText(t.RowName);
				tvSeat.setText(t.SeatName);
			}

		} else {
			tvArrival.setVisibility(View.GONE);
			llInfos.setVisibility(View.GONE);
			tvVoucher.setVisibility(View.VISIBLE);
		}

		// The first of three tickets shows "1/3".
		tvPosition
				.setText((codePosition + 1) + "/" + program.Tickets.size());
		// Reusing barcodeTypePosition keeps the chosen format across swipes.
		ivCode.setImageBitmap(encodeAsBitmap(
				program.Tickets.get(codePosition).BarCode,
				codes.get(barcodeTypePosition), widthHeight, widthHeight / 3));
		tvCode.setText(program.Tickets.get(codePosition).BarCode);
	}

	private void initMap() {
		// Keys match the values onClick stores in barcodeTypePosition: 0 for PDF417, 1 for QR and
		// 2 for Code 128.
		codes.put(0, BarcodeFormat.PDF_417);
		codes.put(1, BarcodeFormat.QR_CODE);
		codes.put(2, BarcodeFormat.CODE_128);

	}

	public void getScreenSize() {
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		// Display.getSize fills size with the display's width and height in pixels.
		display.getSize(size);

		widthHeight = size.x;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_pdf:
			barcodeTypePosition = 0;
			// Each button re-encodes the current ticket in its format and marks itself with
			// divider_color, while the other two return to the header color.
			ivCode.setImageBitmap(encodeAsBitmap(
					program.Tickets.get(codePosition).BarCode,
					codes.get(barcodeTypePosition), widthHeight,
					widthHeight / 3));
			btnPdf.setBackgroundColor(getResources().getColor(
					R.color.divider_color));
			btnQr.setBackgroundColor(getResources().getColor(R.color.header));
			btnBarcode.setBackgroundColor(getResources().getColor(
					R.color.header));
			break;
		case R.id.btn_qr:
			barcodeTypePosition = 1;

			ivCode.setImageBitmap(encodeAsBitmap(
					program.Tickets.get(codePosition).BarCode,
					codes.get(barcodeTypePosition), widthHeight,
					widthHeight / 3));
			btnQr.setBackgroundColor(getResources().getColor(
					R.color.divider_color));
			btnBarcode.setBackgroundColor(getResources().getColor(
					R.color.header));
			btnPdf.setBackgroundColor(getResources().getColor(R.color.header));
			break;
		case R.id.btn_barcode:
			barcodeTypePosition = 2;

			ivCode.setImageBitmap(encodeAsBitmap(
					program.Tickets.get(codePosition).BarCode,
					codes.get(barcodeTypePosition), widthHeight,
					widthHeight / 3));
			btnBarcode.setBackgroundColor(getResources().getColor(
					R.color.divider_color));
			btnPdf.setBackgroundColor(getResources().getColor(R.color.header));
			btnQr.setBackgroundColor(getResources().getColor(R.color.header));
			break;

		default:
			break;
		}

	}

}
