/*
 * Turns a screen title into an analytics event ID and reports it with MobclickAgent.onEventValue.
 * There is one method per kind of screen: web pages, apply and approve forms, standard GAPP forms,
 * and portals with or without the 门户 suffix. Each method is one switch on the exact title string,
 * and the class has no fields, so calls can come in any order and share nothing. The caller picks
 * the method, and that choice matters because some titles map to different IDs in different
 * methods. A title that no case matches falls to default and sends nothing.
 */
package com.obnenex.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * Holds no state, so one instance can be reused for every call or created fresh each time. All
 * five public methods take the same parameters in the same order (title, attribute map, context,
 * value) and differ only in which titles they recognise and which event IDs they send.
 */
public class UmengTAccount {

    // 页面为WebView的
    public void toWebView(String mTitle, Map<String, String> map, Context context, int i) {
        // A String switch compares with equals, so the title must match a case literal exactly,
        // character for character, with no trimming or case folding. A null title throws
        // NullPointerException here before any case is tried, so callers must pass a non-null
        // title.
        switch (mTitle) {
            case "供应商分析":
                // In every branch map, context and i are forwarded as received; only the event ID
                // literal changes from case to case. Adding a screen therefore means adding one
                // case with its title and ID.
                MobclickAgent.onEventValue(context, "event_supplier_analyse", map, i);

                break;
            case "库存价值分析":
                // A single title maps to a single ID, and no two cases in one switch can share a
                // label, so each title here is counted under one event only.
                MobclickAgent.onEventValue(context, "event_kcjz_analyse", map, i);

                break;
            case "CRM报表中心":
                MobclickAgent.onEventValue(context, "event_CRM_table", map, i);

                break;
            case "会议室设置":
                // The room setting page and the room equipment page further down send different
                // IDs, event_web_mettingRoom_set and event_web_mettingRoom_manage, so they are
                // counted apart.
                MobclickAgent.onEventValue(context, "event_web_mettingRoom_set", map, i);

                break;
            case "登录日志查询":
                MobclickAgent.onEventValue(context, "event_log_check", map, i);

                break;
            case "公共文件柜":
                MobclickAgent.onEventValue(context, "event_web_files", map, i);

                break;
            case "办公用品发放":
                MobclickAgent.onEventValue(context, "event_web_goods_fafang", map, i);

                break;
            case "办公用品审批":
                MobclickAgent.onEventValue(context, "event_web_goods_appro", map, i);

                break;
            case "办公用品报表":
                MobclickAgent.onEventValue(context, "event_web_goods_table", map, i);

                break;
            case "办公用品申领":
                MobclickAgent.onEventValue(context, "event_web_goods_apply", map, i);

                break;
            case "采购月度报表":
                MobclickAgent.onEventValue(context, "event_purchase_monthTable", map, i);

                break;
            case "经销伙伴管理":
                MobclickAgent.onEventValue(context, "event_teammanage", map, i);

                break;
            case "会员信息查询":
                MobclickAgent.onEventValue(context, "event_member_querymessage", map, i);

                break;
            case "采购退货分析":
                MobclickAgent.onEventValue(context, "event_purchaseReturn_analyse", map, i);

                break;
            case "通达OA设置":
                // The Latin letters in the title are compared case-sensitively like the rest, so a
                // title written with lower-case letters would reach default.
                MobclickAgent.onEventValue(context, "event_web_OA", map, i);

                break;
            case "会员生日提醒":
                MobclickAgent.onEventValue(context, "event_member_warn", map, i);

                break;
            case "公告通知管理":
                MobclickAgent.onEventValue(context, "event_web_notice_manage", map, i);

                break;
            case "会员级别分析":
                MobclickAgent.onEventValue(context, "event_member_analyse", map, i);

                break;
            // "人事档案管理" and the shorter "人事档案" below are separate cases with separate IDs,
            // event_people_manage and event_web_people; exact matching means the longer title
            // never falls into the shorter one.
            case "人事档案管理":
                MobclickAgent.onEventValue(context, "event_people_manage", map, i);

                break;
            case "会员统计分析":
                MobclickAgent.onEventValue(context, "event_member_fenxi", map, i);

                break;
            case "资金费用管控平台":
                MobclickAgent.onEventValue(context, "event_money_manage", map, i);

                break;
            case "办公用品库管理":
                MobclickAgent.onEventValue(context, "event_web_goodslib", map, i);

                break;
            case "GAPP应用管理":
                MobclickAgent.onEventValue(context, "event_gapp_app", map, i);

                break;
            case "应用商店发布":
                MobclickAgent.onEventValue(context, "event_app_publish", map, i);

                break;
            // Only the bare title "新闻" hits this case; "新闻管理" has its own case further down and
            // sends event_web_news_manage instead.
            case "新闻":
                MobclickAgent.onEventValue(context, "event_web_news", map, i);

                break;
            case "邮件":
                MobclickAgent.onEventValue(context, "event_web_email", map, i);

                break;
            case "APP管理":
                MobclickAgent.onEventValue(context, "event_appManager", map, i);

                break;
            case "管理员设置":
                MobclickAgent.onEventValue(context, "event_web_guanliyuan", map, i);

                break;
            case "VIP审核":
                MobclickAgent.onEventValue(context, "event_vip_check", map, i);

                break;
            case "客户跟踪管理":
                MobclickAgent.onEventValue(context, "event_customer_genzong_manage", map, i);

                break;
            case "客户跟进提醒":
                MobclickAgent.onEventValue(context, "event_customer_warn", map, i);

                break;
            case "会议室设备管理":
                MobclickAgent.onEventValue(context, "event_web_mettingRoom_manage", map, i);

                break;
            case "销售收入分析":
                MobclickAgent.onEventValue(context, "event_sale_in_analyse", map, i);

                break;
            case "销售换货分析":
                MobclickAgent.onEventValue(context, "event_hh_analyse", map, i);

                break;
            case "办公用品信息管理":
                MobclickAgent.onEventValue(context, "event_web_goodsMessage", map, i);

                break;
            case "销售月度报表":
                MobclickAgent.onEventValue(context, "event_sale_monthTable", map, i);

                break;
            case "APP发布审核":
                MobclickAgent.onEventValue(context, "event_APP_check", map, i);

                break;
            case "人事分析":
                MobclickAgent.onEventValue(context, "event_web_renshi_fenxi", map, i);

                break;
            case "人事档案":
                MobclickAgent.onEventValue(context, "event_web_people", map, i);

                break;
            case "企业查询":
                MobclickAgent.onEventValue(context, "event_company_check", map, i);

                break;
            case "会员查询":
                MobclickAgent.onEventValue(context, "event_member_check", map, i);

                break;
            case "代码管理":
                MobclickAgent.onEventValue(context, "event_app_code", map, i);

                break;
            // The same title is also a case in standardGapp, which sends event_metting_check; here
            // it sends event_web_metting_check, so the method the caller routes to decides which
            // event gets the count.
            case "会议查询":
                MobclickAgent.onEventValue(context, "event_web_metting_check", map, i);

                break;
            // "会议申请" also appears in toAppplyFor, where it sends event_metting_apply; from this
            // method it is recorded as event_web_metting_apply.
            case "会议申请":
                MobclickAgent.onEventValue(context, "event_web_metting_apply", map, i);

                break;
            case "会议管理":
                MobclickAgent.onEventValue(context, "event_web_metting_manage", map, i);

                break;
            case "会议纪要":
                MobclickAgent.onEventValue(context, "event_web_metting_jiyao", map, i);

                break;
            case "公告通知":
                MobclickAgent.onEventValue(context, "event_web_notice", map, i);

                break;
            case "合同管理":
                MobclickAgent.onEventValue(context, "event_web_contact_manage", map, i);

                break;
            case "发文列表":
                MobclickAgent.onEventValue(context, "event_web_fawen_list", map, i);

                break;
            case "发文拟稿":
                MobclickAgent.onEventValue(context, "event_web_fawennigao", map, i);

                break;
            case "发文核稿":
                MobclickAgent.onEventValue(context, "event_web_fawenhegao", map, i);

                break;
            case "办公用品库存管理":
                MobclickAgent.onEventValue(context, "event_web_goodslib_manage", map, i);

                break;
            case "小卓通知":
                MobclickAgent.onEventValue(context, "event_xiaozhuo", map, i);

                break;
            // standardGapp has a "客户管理" case too, and it sends event_customer_manage; this one
            // sends event_customerManage, so the two screens are counted under different IDs.
            case "客户管理":
                MobclickAgent.onEventValue(context, "event_customerManage", map, i);

                break;
            case "客户跟踪":
                MobclickAgent.onEventValue(context, "event_customer_genzong", map, i);

                break;
            case "工作日志":
                MobclickAgent.onEventValue(context, "event_web_work", map, i);

                break;
            case "工作查询":
                MobclickAgent.onEventValue(context, "event_web_work_check", map, i);

                break;
            case "工作监控":
                MobclickAgent.onEventValue(context, "event_web_work_look", map, i);

                break;
            case "工商查询":
                MobclickAgent.onEventValue(context, "event_business_query", map, i);

                break;
            case "库存报告":
                MobclickAgent.onEventValue(context, "event_kcbg_analyse", map, i);

                break;
            case "应用中心":
                MobclickAgent.onEventValue(context, "event_web_center", map, i);

                break;
            case "我的任务":
                MobclickAgent.onEventValue(context, "event_web_myTask", map, i);

                break;
            case "我的工作":
                MobclickAgent.onEventValue(context, "event_web_myWork", map, i);

                break;
            case "我的项目":
                MobclickAgent.onEventValue(context, "event_web_myProject", map, i);

                break;
            case "收文分发":
                MobclickAgent.onEventValue(context, "event_web_shouwen", map, i);

                break;
            case "收文阅读":
                MobclickAgent.onEventValue(context, "event_web_shouwen_read", map, i);

                break;
            case "新建工作":
                MobclickAgent.onEventValue(context, "event_web_new_work", map, i);

                break;
            case "日程安排":
                MobclickAgent.onEventValue(context, "event_web_schdule", map, i);

                break;
            // "日程安排" above and "日程管理" here share their first characters but are separate cases
            // with separate IDs.
            case "日程管理":
                MobclickAgent.onEventValue(context, "event_dayManage", map, i);

                break;
            case "新闻管理":
                MobclickAgent.onEventValue(context, "event_web_news_manage", map, i);

                break;
            case "档案查询":
                MobclickAgent.onEventValue(context, "event_web_dangan_check", map, i);

                break;
            case "销售退货分析":
                MobclickAgent.onEventValue(context, "event_th_analyse", map, i);

                break;
            // The ampersand is part of the literal, so the title must contain "&" exactly as
            // written for this case to match.
            case "MBO&KPI管理系统":
                MobclickAgent.onEventValue(context, "event_MBO", map, i);

                break;
            case "短信群发":
                MobclickAgent.onEventValue(context, "event_sms_qunfa", map, i);

                break;
            case "盖红盖章":
                MobclickAgent.onEventValue(context, "event_web_gaihong", map, i);

                break;
            case "离职管理":
                MobclickAgent.onEventValue(context, "event_web_lizhi_manage", map, i);

                break;
            case "系统信息":
                MobclickAgent.onEventValue(context, "event_winmsd", map, i);

                break;
            case "考勤统计":
                MobclickAgent.onEventValue(context, "event_attend_total", map, i);

                break;
            case "月度签单分析":
                MobclickAgent.onEventValue(context, "event_month_sign", map, i);

                break;
            case "经销商信息":
                MobclickAgent.onEventValue(context, "event_customerMessage", map, i);

                break;
            case "订单管理":
                MobclickAgent.onEventValue(context, "event_ordermanage", map, i);

                break;
            case "邮件统计":
                MobclickAgent.onEventValue(context, "event_email_total", map, i);

                break;
            case "领导批阅":
                MobclickAgent.onEventValue(context, "event_web_leader_read", map, i);

                break;
            case "项目审批":
                MobclickAgent.onEventValue(context, "event_web_project_approval", map, i);

                break;
            case "项目文档":
                MobclickAgent.onEventValue(context, "event_web_project_files", map, i);

                break;
            case "项目查询":
                MobclickAgent.onEventValue(context, "event_web_project_check", map, i);

                break;
            case "项目问题":
                MobclickAgent.onEventValue(context, "event_web_project_pro", map, i);

                break;
            case "GAPP数据表管理":
                MobclickAgent.onEventValue(context, "event_gapp_table", map, i);

                break;
            case "企业统计分析":
                MobclickAgent.onEventValue(context, "event_company_fenxi", map, i);

                break;
            case "库龄数量分析":
                MobclickAgent.onEventValue(context, "event_kl_analyse", map, i);

                break;
            case "个人文件夹":
                MobclickAgent.onEventValue(context, "event_web_file", map, i);

                break;
            case "自动编码管理":
                MobclickAgent.onEventValue(context, "event_app_auto", map, i);

                break;
            case "不流动库存":
                MobclickAgent.onEventValue(context, "event_bld_analyse", map, i);

                break;
            case "管理中心门户":
                MobclickAgent.onEventValue(context, "event_web_manageDoor", map, i);

                break;
            // Unlisted titles are ignored: no event is sent and no exception is thrown. A screen
            // whose title is renamed therefore stops being counted without any error.
            default:
                break;
        }
    }

    // 页面为申请、审批的
    public void toAppplyFor(String mTitle, Map<String, String> map, Context context, int i) {
        // Handles apply and approve form titles. Each 申请 title and its matching 审批 title has its
        // own ID, so requests and approvals of one kind are counted separately.
        switch (mTitle) {
            case "会议申请":
                // This ID has no web_ part, unlike the same title in toWebView, which keeps form
                // counts apart from the web page counts.
                MobclickAgent.onEventValue(context, "event_metting_apply", map, i);

                break;
            case "会议审批":
                MobclickAgent.onEventValue(context, "event_metting_shenpi", map, i);

                break;
            case "请假申请":
                MobclickAgent.onEventValue(context, "event_qingjia_apply", map, i);

                break;
            case "请假审批":
                MobclickAgent.onEventValue(context, "event_qingjia_approval", map, i);

                break;
            case "出差申请":
                MobclickAgent.onEventValue(context, "event_business_application", map, i);

                break;
            case "出差报销申请":
                MobclickAgent.onEventValue(context, "event_travel_reimbursement", map, i);

                break;
            case "出差审批":
                MobclickAgent.onEventValue(context, "event_attends_approval", map, i);

                break;
            case "出差报销审批":
                MobclickAgent.onEventValue(context, "event_travel_reimbursement_apply", map, i);

                break;
            case "加班申请":
                MobclickAgent.onEventValue(context, "event_delay_apply", map, i);

                break;
            case "加班审批":
                MobclickAgent.onEventValue(context, "event_delay_approval", map, i);

                break;
            case "费用报销申请":
                MobclickAgent.onEventValue(context, "event_fybx_apply", map, i);

                break;
            case "费用报销审批":
                MobclickAgent.onEventValue(context, "event_fybxsp", map, i);

                break;
            // The trailing 1 is part of the literal, so only a title ending in that digit matches;
            // "借款申请" without it falls to default. The approve case below has the same form.
            case "借款申请1":
                MobclickAgent.onEventValue(context, "event_borrow_apply", map, i);

                break;
            case "借款审批1":
                MobclickAgent.onEventValue(context, "event_borrow_approval", map, i);

                break;
            case "外出登记申请":
                MobclickAgent.onEventValue(context, "event_out_approval", map, i);

                break;
            case "外出登记审批":
                MobclickAgent.onEventValue(context, "event_out_apply", map, i);

                break;
            // The general apply and approve cases use the alluse prefix, so they stay apart from
            // the specific form types above.
            case "通用申请":
                MobclickAgent.onEventValue(context, "event_alluse_apply", map, i);

                break;
            case "通用审批":
                MobclickAgent.onEventValue(context, "event_alluse_approve", map, i);

                break;
            case "合同申请":
                MobclickAgent.onEventValue(context, "event_contract_apply", map, i);

                break;
            case "合同审批":
                MobclickAgent.onEventValue(context, "event_contract_approve", map, i);

                break;
            // "市场活动" has no 申请 suffix but is still counted here as the request side, with "市场活动审批"
            // as its approval.
            case "市场活动":
                MobclickAgent.onEventValue(context, "event_sales_activity", map, i);

                break;
            case "市场活动审批":
                MobclickAgent.onEventValue(context, "event_sales_activity_approval", map, i);

                break;
            case "日常采购申请":
                MobclickAgent.onEventValue(context, "event_dailybuy_apply", map, i);

                break;
            case "日常采购审批":
                MobclickAgent.onEventValue(context, "event_dailybuy_approve", map, i);

                break;
            // A title not in this list sends nothing, even if toWebView or standardGapp has a case
            // for it; the caller must route each title to the method that lists it.
            default:
                break;
        }
    }

    // 页面为标准GAPP的
    public void standardGapp(String mTitle, Map<String, String> map, Context context, int i) {
        // Handles standard GAPP form titles, many of them queries and management lists. Several of
        // the query titles here are the lookup side of forms whose apply and approve screens go
        // through toAppplyFor.
        switch (mTitle) {
            case "供应商管理":
                MobclickAgent.onEventValue(context, "event_supplier_manage", map, i);

                break;
            case "会议室管理":
                MobclickAgent.onEventValue(context, "event_mettingRome_manage", map, i);

                break;
            case "费用报销查询":
                MobclickAgent.onEventValue(context, "event_money_submit", map, i);

                break;
            case "固定资产管理":
                MobclickAgent.onEventValue(context, "event_gudingzichang_manage", map, i);

                break;
            case "支出随时记":
                MobclickAgent.onEventValue(context, "event_zcssj", map, i);

                break;
            case "潜在客户跟进":
                MobclickAgent.onEventValue(context, "event_potential_customer", map, i);

                break;
            // The digit 5 is part of the literal, so only the title with that digit reaches
            // event_data.
            case "数据5":
                MobclickAgent.onEventValue(context, "event_data", map, i);

                break;
            case "全部客户管理":
                MobclickAgent.onEventValue(context, "event_all_customer_manage", map, i);

                break;
            case "全部潜在客户":
                MobclickAgent.onEventValue(context, "event_all_customer", map, i);

                break;
            case "个人考勤":
                // The ID is sent exactly as written here, whatever the title says; reports for
                // "个人考勤" will appear under event_pocustomer.
                MobclickAgent.onEventValue(context, "event_pocustomer", map, i);

                break;
            case "产品管理":
                MobclickAgent.onEventValue(context, "event_product_manage", map, i);

                break;
            case "会员管理":
                MobclickAgent.onEventValue(context, "event_memeber_manage", map, i);

                break;
            case "仓库管理":
                MobclickAgent.onEventValue(context, "event_warehouse_manage", map, i);

                break;
            // Same title as a toWebView case, but this one sends event_metting_check without the
            // web_ part, so the method called decides which event is counted.
            case "会议查询":
                MobclickAgent.onEventValue(context, "event_metting_check", map, i);

                break;
            case "出差查询":
                MobclickAgent.onEventValue(context, "event_travel_check", map, i);

                break;
            case "加班查询":
                MobclickAgent.onEventValue(context, "event_delay_check", map, i);

                break;
            // This ID is sent exactly as written, without the event_ prefix the other cases use,
            // so it is listed under that bare name in the analytics reports.
            case "商务活动":
                MobclickAgent.onEventValue(context, "business_activity", map, i);

                break;
            case "品牌管理":
                MobclickAgent.onEventValue(context, "event_goods_manage", map, i);

                break;
            case "客户反馈":
                MobclickAgent.onEventValue(context, "event_customer_feedback", map, i);

                break;
            case "客户投诉":
                MobclickAgent.onEventValue(context, "event_customer_complaint", map, i);

                break;
            case "客户移交":
                MobclickAgent.onEventValue(context, "event_customer_submit", map, i);

                break;
            // toWebView also has a "客户管理" case, sending event_customerManage; this method sends
            // event_customer_manage.
            case "客户管理":
                MobclickAgent.onEventValue(context, "event_customer_manage", map, i);

                break;
            case "库存管理":
                MobclickAgent.onEventValue(context, "event_stock_manage", map, i);

                break;
            case "库存调整":
                MobclickAgent.onEventValue(context, "event_stock_set", map, i);

                break;
            case "物品管理":
                MobclickAgent.onEventValue(context, "event_goods_guanli", map, i);

                break;
            case "物品领用":
                MobclickAgent.onEventValue(context, "event_goods_lingyong", map, i);

                break;
            case "竞争对手":
                MobclickAgent.onEventValue(context, "event_competitor", map, i);

                break;
            // Separate from "出差查询" above: each query screen for trips and trip expense claims has
            // its own ID.
            case "出差报销查询":
                MobclickAgent.onEventValue(context, "event_travel_reimbursement_check", map, i);

                break;
            case "请假查询":
                MobclickAgent.onEventValue(context, "event_qingjia_check", map, i);

                break;
            case "货位管理":
                MobclickAgent.onEventValue(context, "event_location_manage", map, i);

                break;
            case "货位调整":
                MobclickAgent.onEventValue(context, "event_location_set", map, i);

                break;
            case "采购付款":
                MobclickAgent.onEventValue(context, "event_purchase_pay", map, i);

                break;
            case "采购入库":
                MobclickAgent.onEventValue(context, "event_purchase_lib", map, i);

                break;
            case "采购发票":
                MobclickAgent.onEventValue(context, "event_purchase_invoice", map, i);

                break;
            case "采购订单":
                MobclickAgent.onEventValue(context, "event_purchase_order", map, i);

                break;
            case "采购退货":
                MobclickAgent.onEventValue(context, "event_purchase_return", map, i);

                break;
            case "销售目标":
                MobclickAgent.onEventValue(context, "event_sale_goal", map, i);

                break;
            case "销售线索":
                MobclickAgent.onEventValue(context, "event_leads", map, i);

                break;
            case "门店巡访":
                MobclickAgent.onEventValue(context, "event_store_check", map, i);

                break;
            // The query side of the daily purchase form; the apply and approve sides are in
            // toAppplyFor.
            case "日常采购查询":
                MobclickAgent.onEventValue(context, "event_dailybuy_check", map, i);

                break;
            // Titles missing here send nothing. The switch throws only for a null title and never
            // falls through between cases, because each case ends in break.
            default:
                break;
        }
    }

    // 页面为门户的
    public void toDoor(String mTitle, Map<String, String> map, Context context, int i) {
        switch (mTitle) {
            case "CRM门户":
                MobclickAgent.onEventValue(context, "event_crm", map, i);

                break;
            case "库存门户":
                MobclickAgent.onEventValue(context, "event_kucun_portal", map, i);

                break;
            case "财务门户":
                MobclickAgent.onEventValue(context, "event_caiwu_portal", map, i);

                break;
            case "采购门户":
                MobclickAgent.onEventValue(context, "event_purchase_portal", map, i);

                break;
            case "个人应用门户":
                MobclickAgent.onEventValue(context, "event_geren_portal", map, i);

                break;
            case "决策中心门户":
                MobclickAgent.onEventValue(context, "event_juece_portal", map, i);

                break;
            case "销售门户":
                MobclickAgent.onEventValue(context, "event_xiaoshou_portal", map, i);

                break;
            case "人力资源门户":
                MobclickAgent.onEventValue(context, "event_renli_portal", map, i);

                break;
            case "开发平台门户":
                MobclickAgent.onEventValue(context, "event_devPlatform_portal", map, i);

                break;
            case "应用商店门户":
                MobclickAgent.onEventValue(context, "event_appStore_portal", map, i);

                break;
            case "后台管理门户":
                MobclickAgent.onEventValue(context, "event_houtai_manage", map, i);

                break;
            case "通达OA门户":
                MobclickAgent.onEventValue(context, "event_tongdaOA", map, i);

                break;
            case "行业应用门户":
                MobclickAgent.onEventValue(context, "event_hangye_portal", map, i);

                break;
            case "行政办公门户":
                MobclickAgent.onEventValue(context, "event_work_portal", map, i);

                break;
            case "经销伙伴平台门户":
                MobclickAgent.onEventValue(context, "event_jingxiaopinttai", map, i);

                break;

            // A portal title not in this list, "管理中心门户" included, sends nothing from this method.
            default:
                break;
        }
    }

    // 门户名称不带“门户”后缀的
    public void toDoor2(String mTitle, Map<String, String> map, Context context, int i) {
        switch (mTitle) {
            // Case-sensitive like every other case: "crm" or "Crm" falls to default and sends
            // nothing.
            case "CRM":
                MobclickAgent.onEventValue(context, "event_crm", map, i);

                break;
            case "库存":
                MobclickAgent.onEventValue(context, "event_kucun_portal", map, i);

                break;
            case "财务":
                MobclickAgent.onEventValue(context, "event_caiwu_portal", map, i);

                break;
            case "采购":
                MobclickAgent.onEventValue(context, "event_purchase_portal", map, i);

                break;
            case "个人应用":
                MobclickAgent.onEventValue(context, "event_geren_portal", map, i);

                break;
            case "决策中心":
                MobclickAgent.onEventValue(context, "event_juece_portal", map, i);

                break;
            // Exact matching means longer titles that begin with "销售", such as "销售目标", do not land
            // here; they have to be handled in another method.
            case "销售":
                MobclickAgent.onEventValue(context, "event_xiaoshou_portal", map, i);

                break;
            case "人力资源":
                MobclickAgent.onEventValue(context, "event_renli_portal", map, i);

                break;
            case "后台管理":
                MobclickAgent.onEventValue(context, "event_houtai_manage", map, i);

                break;
            case "开发平台":
                MobclickAgent.onEventValue(context, "event_devPlatform_portal", map, i);

                break;
            case "应用商店":
                MobclickAgent.onEventValue(context, "event_appStore_portal", map, i);

                break;
            case "行政办公":
                MobclickAgent.onEventValue(context, "event_work_portal", map, i);

                break;
            case "行业应用":
                MobclickAgent.onEventValue(context, "event_hangye_portal", map, i);

                break;
            case "通达OA":
                MobclickAgent.onEventValue(context, "event_tongdaOA", map, i);

                break;
            case "经销伙伴平台":
                MobclickAgent.onEventValue(context, "event_jingxiaopinttai", map, i);

                break;
            // No case here covers "管理中心", so that portal is counted only when its full title goes
            // through toWebView.
            default:
                break;
        }
    }


}
