/*
 * Lets the user pick one reading role from a grid fetched when the view is created, then reports
 * the pick through OnRoleSelectListener when the Next button is pressed. onResponse parses the
 * role list into a RoleAdapter; tapping a cell stores its position in the adapter's selectedIndex
 * and redraws the grid. onClick reads that index back and passes the matching Role, together with
 * this fragment, to the listener set by setOnRoleSelectListener. It extends the platform Fragment,
 * unlike the list screens, which use the support one.
 */
package com.normedex.readingphone_district.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.readingphone_district.R;
import com.normedex.readingphone_district.adapter.RoleAdapter;
import com.normedex.readingphone_district.entity.Role;
import com.normedex.readingphone_district.util.DefaultRequestHashMap;
import com.zalvarel.lutil.entity.LResponse;
import com.zalvarel.lutil.util.LRequestTool;
import com.zalvarel.lutil.util.ToastUtil;

import java.util.List;

public class RoleFragment extends Fragment
        implements View.OnClickListener, LRequestTool.OnResponseListener,
        AdapterView.OnItemClickListener {

    LRequestTool lRequestTool;
    Gson gson;
    GridView fragment_role_gv;
    List<Role> roles;
    RoleAdapter roleAdapter;


    /**
     * Set from outside; while it is null the Next button does nothing.
     */
    OnRoleSelectListener onRoleSelectListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No view is cached here, so every onCreateView inflates anew and requests the roles
        // again.
        View rootView = inflater.inflate(R.layout.fragment_role, container, false);
        initView(rootView);
        lRequestTool = new LRequestTool(this);
        gson = new Gson();
        // Request code 0 is passed, but onResponse does not check it, this being the only request
        // made.
        lRequestTool.doGet("http://api.reading.example/api/reading_roles.json", DefaultRequestHashMap.getHashMap(), 0);
        return rootView;
    }

    private void initView(View rootView) {
        fragment_role_gv = (GridView) rootView.findViewById(R.id.fragment_role_gv);
        rootView.findViewById(R.id.fragment_role_btnNext).setOnClickListener(this);
        fragment_role_gv.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_role_btnNext:
                if (onRoleSelectListener != null) {
                    // No adapter (the roles have not come) or -1 means no cell has been tapped yet,
                    // so the user is asked to pick a role.
                    if (roleAdapter == null || roleAdapter.selectedIndex == -1) {
                        ToastUtil.show(R.string.role_err);
                        break;
                    }
                    // With an empty list nothing is reported, even though the selection check
                    // above passed.
                    if (roles.size() != 0)
                        onRoleSelectListener.onRoleSelected(this, roles.get(roleAdapter.selectedIndex));
                }
                break;
        }
    }

    public void setOnRoleSelectListener(OnRoleSelectListener onRoleSelectListener) {
        this.onRoleSelectListener = onRoleSelectListener;
    }

    @Override
    public void onResponse(LResponse response) {
        // A non-200 reply only shows an error; roles and roleAdapter stay as they were, so Next
        // keeps asking for a role.
        if (response.responseCode != 200)
            ToastUtil.serverErr(response);
        else {
            if (!response.body.startsWith("[")) {
                ToastUtil.serverErr(response);
                return;
            }
            // Each successful reply replaces the list and builds a fresh adapter for the grid.
            roles = gson.fromJson(response.body, new TypeToken<List<Role>>() {
            }.getType());
            roleAdapter = new RoleAdapter(roles);
            fragment_role_gv.setAdapter(roleAdapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid position is used as the index into roles, which onClick relies on when it reads
        // selectedIndex back.
        roleAdapter.selectedIndex = position;
        roleAdapter.notifyDataSetChanged();
    }

    /**
     * Callback for the chosen role, receiving the sending fragment along with the Role.
     */
    public interface OnRoleSelectListener {
        /**
         * 角色选中回调方法
         *
         * @param roleFragment CURRENT ROLE PAGER FRAGMENT OBJECT
         * @param role         CURRENT SELECTED ROLE
         */
        void onRoleSelected(RoleFragment roleFragment, Role role);
    }

}
