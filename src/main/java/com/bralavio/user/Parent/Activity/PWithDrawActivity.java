/*
 * Lets the user withdraw wallet money to one of their bank cards. onCreate builds the views and
 * fetches the card list, onResume refreshes the balance, and doClick drives the card picker popup
 * and the checks before submitting. Submitting and adding a card both go through a
 * payment-password dialog handled by WithdrawPasswordListener, whose result consumer then calls
 * submitWithdraw or opens the add-card screen. The network callbacks overwrite the shared state in
 * bankCards, selectedBank and balance, and the click and text handlers read it.
 */
package com.bralavio.user.Parent.Activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.bralavio.user.R;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.BankData;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.Utils.DialogUtils;
import com.bralavio.user.Utils.UserPrefs;

import io.reactivex.functions.Consumer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PWithDrawActivity extends BaseActivity {

    private TextView bankNameView;
    private TextView cardNumberView;
    private ImageView bankIconView;
    private EditText amountInput;
    private TextView feeView;
    private TextView balanceView;

    /**
     * Card picker sheet, built once in initViews; doClick dims the window to alpha 0.6 while it
     * shows, and its dismiss listener restores 1.0.
     */
    private PopupWindow bankPopupWindow;
    private WindowManager.LayoutParams windowParams;
    private View popupAnchorView;
    private RecyclerView bankListView;
    private BankCardAdapter bankAdapter;

    /**
     * context and promptDialog are package-visible because WithdrawPasswordListener and its two
     * consumers read them directly, and they also close and clear promptDialog.
     */
    Context context;
    private List<BankData> bankCards = new ArrayList<>();
    Dialog promptDialog;
    /**
     * Last balance the server reported; it stays 0 until loadBalance succeeds, so until then every
     * positive amount fails the submit check.
     */
    private double balance;
    /**
     * Card whose rate and id feed the fee and the withdraw request; it is replaced by the first
     * fetched card or by a tap in the picker.
     */
    private BankData selectedBank = new BankData();
    /**
     * Always at least one integer digit and exactly two decimals, e.g. 1.5 formats as "1.50" and
     * 0.125 as "0.12" under DecimalFormat's default half-even rounding.
     */
    private DecimalFormat moneyFormat = new DecimalFormat("#####0.00");

    /**
     * b selects what a correct password leads to: true opens the add-card screen, false submits
     * the withdrawal. The dialog is kept in promptDialog so the password callbacks can close it.
     */
    private void showPasswordDialog(boolean b) {
        promptDialog = DialogUtils.showPasswordDialog(this, new WithdrawPasswordListener(this, b));
        promptDialog.show();
    }

    // ========== Bank card RecyclerView adapter ==========
    class BankCardAdapter extends BaseAdapter2<BankData> {
        /**
         * This is the same list instance as the activity's bankCards, so refilling it there is
         * what notifyDataSetChanged displays, and the last-row check below sees the current size.
         */
        private List<BankData> bankCards;

        public BankCardAdapter(Context context, List<BankData> objects) {
            super(context, R.layout.item_withdraw_bank, objects);
            bankCards = objects;
        }

        @Override
        public void bindItemData(BaseViewHolder helper, BankData item, int position) {
            helper.setImageUrl(R.id.withdraw_item_bank_icon, item.getBankIcon());
            helper.setText(R.id.withdraw_item_bank_name, item.getBankName());
            // Only the last row hides its divider.
            if (position == bankCards.size() - 1) {
                helper.setVisibility(R.id.withdraw_item_divider, View.GONE);
            } else {
                helper.setVisibility(R.id.withdraw_item_divider, View.VISIBLE);
            }
            // A card with an empty number shows just its name.
            if (TextUtils.isEmpty(item.getCardNumber())) {
                helper.setVisibility(R.id.withdraw_item_card_number, View.GONE);
            } else {
                helper.setVisibility(R.id.withdraw_item_card_number, View.VISIBLE);
                helper.setText(R.id.withdraw_item_card_number, item.getCardNumber());
            }
        }

        @Override
        public void bindItemView(BaseViewHolder helper, BankData item, int position) {
            helper.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bankPopupWindow != null && bankPopupWindow.isShowing()) {
                        bankPopupWindow.dismiss();
                    }
                    // The header takes a local drawable from getResourcesid, while the list rows
                    // load getBankIcon as an image URL.
                    selectedBank = item;
                    bankIconView.setImageResource(selectedBank.getResourcesid());
                    bankNameView.setText(selectedBank.getBankName());
                    cardNumberView.setText("(" + selectedBank.getCardNumber() + ")");
                }
            });
        }
    }

    // ========== Lifecycle ==========
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_withdraw);
        context = this;
        initViews();
        // loadBankCards uses bankAdapter, so initViews must run first.
        loadBankCards();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the balance also refreshes after coming back from
        // the add-card screen.
        loadBalance();
    }

    // ========== Fetch bank cards ==========
    private void loadBankCards() {
        showLoading(null);
        Map<String, Object> jsonParams = new HashMap<>();
        // One request for one page of up to 100 cards, so the picker shows at most the first 100.
        jsonParams.put("pageNo", 1);
        jsonParams.put("pageSize", 100);
        jsonParams.put("maxCreateTime", DateUtils.getCurrentTime());
        jsonParams.put("walletId", 1);
        RetrofitClient.getInstance().getApiService()
                .getWalletBankList(UserPrefs.getToken(), AppUtil.toJsonBody(jsonParams))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        dismissLoading();
                        // A non-success status leaves the previous card list and header as they
                        // were; only the loading indicator is closed.
                        if (!"success".equals(response.getStatus())) {
                            return;
                        }
                        JsonArray list = response.getData().get("list").getAsJsonArray();
                        // The list is replaced rather than appended to, so repeated loads don't
                        // duplicate cards.
                        bankCards.clear();
                        for (int i = 0; i < list.size(); i++) {
                            BankData card = BaseActivity.gson.fromJson(list.get(i), BankData.class);
                            bankCards.add(card);
                        }
                        if (bankCards.size() < 1) {
                            bankIconView.setVisibility(View.GONE);
                            bankNameView.setText(R.string.withdraw_no_bank_card);
                        } else {
                            bankIconView.setVisibility(View.VISIBLE);
                            // The first card becomes the default selection, so the fee and submit
                            // use its rate and id without opening the picker.
                            selectedBank = bankCards.get(0);
                            bankNameView.setText(selectedBank.getBankName());
                            cardNumberView.setText("(" + selectedBank.getCardNumber() + ")");
                            bankAdapter.notifyDataSetChanged();
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        // A network failure falls back to the no-card state, in which submit
                        // offers to add a card.
                        bankCards.clear();
                        bankIconView.setVisibility(View.GONE);
                        bankNameView.setText(R.string.withdraw_no_bank_card);
                        dismissLoading();
                    }
                });
        bankAdapter.notifyDataSetChanged();
    }

    // ========== Initialize views ==========
    private void initViews() {
        // The same params object is changed later to dim the window (0.6) and restore it (1.0)
        // around the popup.
        windowParams = getWindow().getAttributes();
        popupAnchorView = findViewById(android.R.id.content).getRootView();

        bankNameView = (TextView) findViewById(R.id.withdraw_bank_name);
        cardNumberView = (TextView) findViewById(R.id.withdraw_card_number);
        bankIconView = (ImageView) findViewById(R.id.withdraw_bank_icon);
        amountInput = (EditText) findViewById(R.id.withdraw_amount_input);
        feeView = (TextView) findViewById(R.id.withdraw_fee_text);
        balanceView = (TextView) findViewById(R.id.withdraw_balance_text);

        // The fourth argument makes the popup focusable, so it receives key events while it is
        // open.
        bankPopupWindow = new PopupWindow(popupAnchorView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_withdraw_bank_list, null);
        bankPopupWindow.setContentView(popupView);

        bankListView = (RecyclerView) popupView.findViewById(R.id.withdraw_bank_list);
        // Orientation 1 is LinearLayoutManager.VERTICAL.
        bankListView.setLayoutManager(new LinearLayoutManager(this, 1, false));

        // Close button
        popupView.findViewById(R.id.withdraw_bank_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bankPopupWindow != null && bankPopupWindow.isShowing()) {
                    bankPopupWindow.dismiss();
                }
            }
        });

        // Add bank card
        popupView.findViewById(R.id.withdraw_bank_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bankPopupWindow != null && bankPopupWindow.isShowing()) {
                    bankPopupWindow.dismiss();
                }
                // Once the password check passes, this path opens the add-card screen.
                showPasswordDialog(true);
            }
        });

        bankPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every way of closing the popup ends here, so the dimming set in doClick is
                // undone in one place.
                windowParams.alpha = 1.0f;
                getWindow().setAttributes(windowParams);
            }
        });

        // Live fee calculation
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or unparseable text shows a fee of "0"; otherwise fee = amount × the
                // selected card's rate, e.g. 200 with a rate of 0.01 shows "2.00". It is
                // recomputed only when the text changes, so picking another card leaves the shown
                // fee as it was until the next edit.
                if (TextUtils.isEmpty(amountInput.getText())) {
                    feeView.setText("0");
                } else {
                    try {
                        double amount = Double.parseDouble(amountInput.getText().toString());
                        feeView.setText(moneyFormat.format(amount * selectedBank.getRate()));
                    } catch (NumberFormatException e) {
                        feeView.setText("0");
                    }
                }
            }
        });

        // The adapter shares the bankCards list, so later refills show up through
        // notifyDataSetChanged.
        bankAdapter = new BankCardAdapter(this, bankCards);
        bankListView.setAdapter(bankAdapter);
    }

    // ========== Click handling ==========
    public void doClick(View view) {
        // Dispatches by view id. The card row opens the picker, or starts the add-card password
        // flow when there are no cards. Submit checks the amount before asking for the password.
        int id = view.getId();

        if (id == R.id.withdraw_bank_layout) {
            // Bank card selector
            if (bankCards.size() < 1) {
                showPasswordDialog(true);
            } else {
                if (bankPopupWindow != null && !bankPopupWindow.isShowing()) {
                    // 80 is Gravity.BOTTOM, so the sheet appears along the bottom edge of the root
                    // view.
                    bankPopupWindow.showAtLocation(popupAnchorView, 80, 0, 0);
                    windowParams.alpha = 0.6f;
                    getWindow().setAttributes(windowParams);
                }
            }
        } else if (id == R.id.withdraw_submit) {
            // Submit withdrawal
            if (TextUtils.isEmpty(amountInput.getText())) {
                Toast.makeText(context, R.string.withdraw_amount_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            double amount;
            try {
                // Text that Double.parseDouble rejects, such as a lone ".", gets the same message
                // as an empty field.
                amount = Double.parseDouble(amountInput.getText().toString());
            } catch (NumberFormatException e) {
                Toast.makeText(context, R.string.withdraw_amount_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            // An amount equal to the balance passes this check.
            if (amount > balance) {
                Toast.makeText(context, R.string.withdraw_exceed_balance, Toast.LENGTH_SHORT).show();
                return;
            }
            // With no card, a confirm dialog offers to add one. The second listener closes it and
            // starts the add-card password flow; the first only closes it.
            if (bankCards.size() < 1) {
                promptDialog = DialogUtils.showConfirmDialog(
                        context,
                        getString(R.string.withdraw_confirm),
                        null,
                        null,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (promptDialog != null && promptDialog.isShowing()) {
                                    promptDialog.dismiss();
                                    promptDialog = null;
                                }
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (promptDialog != null && promptDialog.isShowing()) {
                                    promptDialog.dismiss();
                                    promptDialog = null;
                                }
                                showPasswordDialog(true);
                            }
                        });
                promptDialog.show();
            } else {
                // A correct password leads to submitWithdraw through WithdrawResultConsumer.
                showPasswordDialog(false);
            }
        }
    }

    private void loadBalance() {
        RetrofitClient.getInstance().getApiService()
                .getWalletInfo(UserPrefs.getToken())
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        // On a non-success status the server message is shown and balance keeps
                        // its previous value.
                        if (!"success".equals(response.getStatus())) {
                            Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // balance takes the response's "money" value, and String.valueOf prints
                        // the double as it is, e.g. 12.5 shows "12.5" rather than using
                        // moneyFormat.
                        balance = response.getData().get("money").getAsDouble();
                        balanceView.setText(String.format(getString(R.string.withdraw_balance_format), String.valueOf(balance)));
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                    }
                });
    }

    /**
     * Called by WithdrawResultConsumer after a successful password check. The loading indicator
     * that WithdrawPasswordListener showed stays up until one of the callbacks below dismisses it.
     */
    final void submitWithdraw() {
        Map<String, Object> jsonParams = new HashMap<>();
        // The amount is sent as the raw typed text, and the fee is recomputed from that text with
        // the same formula and format as the live fee label.
        jsonParams.put("money", amountInput.getText().toString());
        jsonParams.put("serviceFee", moneyFormat.format(Double.parseDouble(amountInput.getText().toString()) * selectedBank.getRate()));
        jsonParams.put("bankcardId", selectedBank.getId());

        RetrofitClient.getInstance().getApiService()
                .withdraw(UserPrefs.getToken(), AppUtil.toJsonBody(jsonParams))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        dismissLoading();
                        // The server message is shown for success and failure statuses alike.
                        Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                        if ("success".equals(response.getStatus())) {
                            // A successful withdrawal returns the new balance in "money", which
                            // replaces the local value without another loadBalance call.
                            balance = response.getData().get("money").getAsDouble();
                            balanceView.setText(String.format(getString(R.string.withdraw_balance_format), String.valueOf(balance)));
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        dismissLoading();
                        Toast.makeText(context, R.string.request_failed_retry, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
