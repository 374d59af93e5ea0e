package com.synolor.townhealth.Fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.synolor.townhealth.Adapter.ProductsAdapter;
import com.synolor.townhealth.Bean.CategoryBean;
import com.synolor.townhealth.Bean.ProductBean;
import com.synolor.townhealth.Network.JSONResponse;
import com.synolor.townhealth.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a ProductsFragment created to show categories or products list.
 * mCategories: show categories on the top
 * scrollView and mContentRv(recycler view): show a list of product items as a page
 */

public class ProductsFragment extends Fragment {

    private Context mActivity;
    private LinearLayout mCategories;
    private TextView mTitle;
    private RecyclerView mContentRv;

    private ProductsAdapter adapter;
    private ScrollView scrollView;

    private List<ProductBean> productBeanList;

    private int currentCategoryId;
    private int initCategoryId;

    private String initCategoryTitle;

    private String ProductURL = "https://shop.example/app/app-get-products/";
    private String CategoryURL = "https://shop.example/app/app-get-categories/";

    private int currentPage = 1;
    private int limit = 10;

    private Handler handler =   new Handler();

    private ProgressBar progressBar;

    public interface ProductFragmentListener{
        public void toProductDetails(int productId);
        public void toCart();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_products, container, false);
        mContentRv = (RecyclerView) view.findViewById(R.id.rv_shopping);
        mCategories = (LinearLayout)view.findViewById(R.id.ll_categories);
        mTitle = (TextView)view.findViewById(R.id.tv_title);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        //Enable scrolling ability on products list
        scrollView = (ScrollView)view.findViewById(R.id.scrollView);

        //Initialize
        mTitle.setText("");
        // Page numbering restarts at 1 whenever the view is recreated.
        currentPage = 1;

        initView();

        return view;
    }

    private void initView(){
        // The list never scrolls by itself; the surrounding ScrollView scrolls it together with
        // the header and footer.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity,LinearLayoutManager.VERTICAL,false){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mContentRv.setLayoutManager(linearLayoutManager);
        mContentRv.setHasFixedSize(true);

        //Show a progress bar
        progressBar.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);

        new JSONResponse(mActivity, CategoryURL, new JSONResponse.onComplete() {
            @Override
            public void onComplete(JSONObject json) {
                final List<CategoryBean> categoryBeanList = new ArrayList<>();
                try{
                    JSONArray categoriesArray = json.getJSONArray("productCat");
                    for(int i = 0; i < categoriesArray.length(); i++){
                        CategoryBean categoryBean = new CategoryBean();
                        JSONObject jsonObject = categoriesArray.getJSONObject(i);
                        categoryBean.Id = jsonObject.getInt("ID");
                        categoryBean.name = jsonObject.getString("name");
                        categoryBeanList.add(categoryBean);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                // If no category parses, the progress bar stays visible and no products are
                // requested.
                if (categoryBeanList.size() > 0) {
                    //Get the last item as initial category
                    initCategoryId = categoryBeanList.get(categoryBeanList.size() - 1).Id;
                    initCategoryTitle = categoryBeanList.get(categoryBeanList.size() - 1).name;
                    // mActivity is set only in onAttach, so views are built only once a context
                    // exists.
                    if(mActivity != null) {
                        for(int i = categoryBeanList.size() - 1; i >= 0; i --){
                            TextView textView = new TextView(mActivity);
                            textView.setText(categoryBeanList.get(i).name);
                            textView.setTextColor(Color.rgb(88, 44, 131));
                            textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                            textView.setPadding(10, 5, 10, 5);
                            // The index and id are copied into final locals so the click listener
                            // can capture them.
                            final int finalI = i;
                            final int cateId = categoryBeanList.get(i).Id;

                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    currentCategoryId = cateId;
                                    // A category switch always starts again at page 1.
                                    currentPage = 1;
                                    mTitle.setText(categoryBeanList.get(finalI).name);
                                    //clear
                                    productBeanList.clear();
                                    if(adapter != null){
                                        adapter.notifyDataSetChanged();
                                    }
                                    scrollView.setVisibility(View.GONE);

                                    //Show a progress bar
                                    progressBar.setVisibility(View.VISIBLE);
                                    getProductsByCategory(ProductURL, "catcode=" + currentCategoryId);
                                }
                            });
                            mCategories.addView(textView);
                        }

                        mTitle.setText(initCategoryTitle);

                        // Show products.
                        getProductsByCategory(ProductURL, "catcode=" + initCategoryId);

                    }
                }
            }
        });
    }


    /**
     * Get JSONResponse of all products of a category; paging is then done locally.
     * @param URLPath
     * @param category
     */

    private void getProductsByCategory(final String URLPath,final String category){
        // A fresh list is created for every request, so the handlers that call clear() before this
        // only empty the previous page's list. The whole category is fetched again on every page
        // change, and only the slice for currentPage is shown. A reply to a request that a newer
        // one has replaced is dropped.
        final List<ProductBean> requestList = new ArrayList<>();
        productBeanList = requestList;
        new JSONResponse(mActivity, URLPath, category, new JSONResponse.onComplete() {
            @Override
            public void onComplete(JSONObject json) {
                Log.i("ORM", "onComplete: product = " + json);
                if (requestList != productBeanList) {
                    return;
                }
                try {
                    JSONArray productsArray = json.getJSONArray("products");
                    for(int i = 0; i < productsArray.length(); i++){
                        try {
                            ProductBean productBean = new ProductBean();
                            JSONObject jsonObject = productsArray.getJSONObject(i);
                            // Only the first entry of "image" is kept. A product with a missing
                            // or empty array, or without another field, is left out.
                            productBean.productImg = jsonObject.getJSONArray("image").getString(0);
                            productBean.productId = jsonObject.getInt("ID");
                            productBean.productName = jsonObject.getString("name");
                            // get().toString() accepts price values sent as either numbers or strings.
                            productBean.productPrice = jsonObject.get("price").toString();
                            productBean.productRegprice = jsonObject.get("regprice").toString();
                            productBeanList.add(productBean);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                progressBar.setVisibility(View.GONE);
                // Resetting the scroll before the view is shown again makes each page open at its
                // top.
                scrollView.scrollTo(0,0);
                scrollView.setVisibility(View.VISIBLE);
                // Page count rounds up, so 23 products with limit 10 gives 3 pages. An empty
                // category gives 0 pages, which draws no page buttons and no arrows.
                int totalPages = (int)Math.ceil((double)productBeanList.size()/limit);

                /**
                 * Get pagination with total page numbers.
                 */
                if (mActivity != null) {
                    showPages(totalPages, URLPath, category);
                }
            }
        });

    }


    /**
     * Pagination: show all pages according to total page numbers.
     * If total page number <= 10, show all through 1 to total page number
     * If total page number > 10,
     *      If  current page <= 6, show 1 - 10
     *      If  current page > 6 & (total page - current page) >= 4, show (current page - 5) - (current page + 4)
     *      If  current page > 6 & (total page - current page) < 4, show (total page - 9) - (total page)
     *
     * They all depend on following function to show one part of pages.
     * PartOfPages(int offSet, int maxPageNumber, final String URLPath, final String params, final LinearLayout pages)
     *
     *  @param totalPages           total page numbers
     *  @param URLPath              URL path of the products request
     *  @param params               request params (category id)
     */

    private void showPages(final int totalPages,final String URLPath,final String params){
        final LinearLayout pages = new LinearLayout(mActivity);
        pages.setOrientation(LinearLayout.HORIZONTAL);
        pages.setGravity(Gravity.CENTER);
        pages.setPadding(10,50,10,50);
        pages.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        //show arrow button to switch pages
        if(currentPage <= totalPages && currentPage > 1) {
            TextView textView = new TextView(mActivity);
            textView.setText("←");
            textView.setPadding(16, 10, 16, 10);
            textView.setWidth(72);
            textView.setTextColor(Color.rgb(88,44,131));
            textView.setBackgroundResource(R.drawable.shape_pagebtn);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    scrollView.setVisibility(View.GONE);
                    // The URL and params captured when the row was built are reused, so the
                    // refetch stays in the same category.
                    currentPage = currentPage - 1;

                    //clear
                    productBeanList.clear();
                    //Show a progress bar
                    progressBar.setVisibility(View.VISIBLE);
                    getProductsByCategory(URLPath, params);

                }
            });
            pages.addView(textView);
        }

        //show a part of pages
        if(totalPages <= 10){
            PartOfPages(1, totalPages, URLPath, params, pages);
        }

        // With more than 10 pages, exactly 10 buttons are always shown. With 15 pages, page 8
        // shows 3-12 (centred window), and page 13 shows 6-15 (window pinned to the end).
        if(totalPages > 10){
            if(currentPage <= 6){
                PartOfPages(1, 10, URLPath, params, pages);
            }
            else if(currentPage > 6 && (totalPages - currentPage) >= 4){
                PartOfPages((currentPage - 5), (currentPage + 4), URLPath, params, pages);
            }
            else if (currentPage > 6 && (totalPages - currentPage) < 4){
                PartOfPages((totalPages - 9), totalPages, URLPath, params, pages);
            }
        }

        //show arrow button to switch pages
        if(currentPage < totalPages && currentPage > 0) {
            TextView textView = new TextView(mActivity);
            textView.setText("→");
            textView.setPadding(16, 10, 16, 10);
            textView.setWidth(72);
            textView.setTextColor(Color.rgb(88,44,131));
            textView.setBackgroundResource(R.drawable.shape_pagebtn_right);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    scrollView.setVisibility(View.GONE);
                    currentPage = currentPage + 1;

                    //clear
                    productBeanList.clear();

                    //Show a progress bar
                    progressBar.setVisibility(View.VISIBLE);
                    getProductsByCategory(URLPath, params);

                }
            });
            pages.addView(textView);

        }

        // The full list is passed; getProductsByPage cuts out the slice for currentPage.
        getProductsByPage(currentPage, limit, productBeanList, pages);
    }


    /**
     * Show one part of pages for pagination.
     * @param offSet    Start number of pages
     * @param maxPage   Maximum number of pages
     * @param URLPath   URL path of the products request
     * @param params    request params (category id)
     * @param pages     Layout that holds the page buttons
     */

    private void PartOfPages(final int offSet, final int maxPage,final String URLPath,final String params, final LinearLayout pages){
        for(int i = offSet; i <= maxPage; i++) {
            TextView textView = new TextView(mActivity);
            textView.setText(i + "");
            textView.setPadding(16,10,16,10);
            textView.setTextColor(Color.rgb(88,44,131));
            textView.setWidth(72);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            textView.setBackgroundResource(R.drawable.shape_pagebtn);
            final int finalI = i;
            // The current page is greyed and gets no click listener, so it cannot trigger a
            // refetch.
            if (i == currentPage){
                textView.setTextColor(Color.rgb(204,204,204));
            }
            else {
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        scrollView.setVisibility(View.GONE);
                        currentPage = finalI;

                        //clear
                        productBeanList.clear();

                        //Show a progress bar
                        progressBar.setVisibility(View.VISIBLE);
                        getProductsByCategory(URLPath, params);

                    }
                });
            }
            // When the current page closes the range, it takes the right-edge background, the same
            // shape used by the next arrow.
            if (i == currentPage && currentPage == maxPage){
                textView.setBackgroundResource(R.drawable.shape_pagebtn_right);
            }
            pages.addView(textView);
        }
    }


    /**
     * Calculate range for pagination.
     * Show header "Showing x-x of x results".
     * Give mList to adapter so as to use items in mList to build list view
     *
     * @param currentPage   current page
     * @param limit         number of items per page
     * @param list          product list
     * @param footerView    pagination
     */

    private void getProductsByPage(int currentPage, int limit, List<ProductBean> list, View footerView ){
        // For page 3 of 23 products, startIndex is 20 and endIndex is clamped to 22, so the header
        // reads "Showing 21-23 of 23". An empty list gives endIndex -1, so no items are copied.
        int startIndex = (currentPage - 1) * limit;
        final List<ProductBean> mList = new ArrayList<>();
        int endIndex;

        if((startIndex + limit -1) > (list.size() -1)){
            endIndex = list.size() - 1;
        }else{
            endIndex = startIndex + limit -1;
        }
        for(int i = startIndex; i <= endIndex; i++){
            mList.add(list.get(i));
        }

        // A new adapter is built for every page, carrying this page's header and the freshly built
        // pagination row as footer.
        adapter = new ProductsAdapter(mActivity, mList);
        TextView headerView = new TextView(mActivity);
        headerView.setText("Showing " + (list.isEmpty() ? 0 : startIndex + 1) +"-" + (endIndex + 1) + " of " + list.size() + " results");
        headerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerView.setPadding(30, 8, 8, 0);
        adapter.setHeaderView(headerView);
        adapter.setFooterView(footerView);

        mContentRv.setAdapter(adapter);

        mTitle.setFocusable(true);
        //Monitor ProductsAdapter.OnItemClickListener and ProductsAdapter.OnToCartClickListener interface
        adapter.setOnItemClickListener(new ProductsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The host context must implement ProductFragmentListener, or this cast throws.
                // The null check only covers a fragment that was never attached.
                ProductFragmentListener pfl = (ProductFragmentListener) mActivity;
                if(pfl != null){
                    // The position indexes mList, the current page's slice, not the full product
                    // list.
                    pfl.toProductDetails(mList.get(position).productId);
                }
            }
        });
        adapter.setOnToCartClickListener(new ProductsAdapter.OnToCartClickListener() {
            @Override
            public void OnToCartClick() {
                ProductFragmentListener pfl = (ProductFragmentListener) mActivity;
                if(pfl != null){
                    pfl.toCart();
                }
            }
        });

    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        mActivity = context;
    }
}
