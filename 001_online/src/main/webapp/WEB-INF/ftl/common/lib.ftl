<#ftl output_format="HTML">
<#-- shared macros: page frame with menu by role, paging, filter form, apply details -->
<#assign codes={"0":"待审核","1":"已签发","2":"已审核","3":"待付款","4":"已拒绝","5":"延期待付款","7":"延期待签发","8":"更新","9":"退款中","10":"已退款","14":"已吊销"}>
<#assign roles={"0":"用户","1":"审核员","2":"操作员","3":"管理员"}>
<#function st s><#return codes[s?string]!s></#function>
<#-- filter fields of a list page as a query string -->
<#function q names><#local s=""><#list names as n><#local s=s+"&"+n+"="+((.data_model[n])!"")?string?url('UTF-8')></#list><#return s></#function>
<#macro adminLinks>
<#list {"/admin/user/list":"用户","/admin/admin/list":"管理员","/admin/auditor/list":"审核员","/admin/group/list":"审核组","/admin/template/list":"模板","/admin/oper/list":"申请","/admin/validate/list":"校验规则","/admin/app/list":"应用","/admin/batch/init":"批量导入","/admin/shecasn/list":"密码信封","/admin/cert/init":"证书测试","/admin/platform/setup":"平台","/admin/auto/setup":"自动审核","/admin/paytype/setup":"支付方式","/admin/delay/setup":"延期期限","/admin/spark/setup":"Spark","/admin/portal/setup":"门户","/admin/pay/setup":"支付宝","/admin/realname/setup":"实名认证"} as u,n><a href="${u}">${n}</a> </#list>
</#macro>
<#macro page title="">
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>${title} ${(portalSetup.pageTitle)!}</title></head><body>
<p><a href="/index">${(portalSetup.logoText)!"首页"}</a> |
<#if (Session.SPRING_SECURITY_CONTEXT.authentication.principal.id)??><#local me=Session.SPRING_SECURITY_CONTEXT.authentication.principal><#local r=me.role!-1>
${me.username!} |
<#if r==0><a href="/user/list">我的申请</a> <a href="/user/template/list">申请证书</a>
<#elseif r==1><#list (me.group.resourceList)![] as m><a href="${m.url}">${m.name}</a> </#list>
<#elseif r==3><@adminLinks/></#if>
<a href="/logout">退出</a>
<#else><a href="/login">登录</a> <a href="/mgr/login">证书登录</a> <a href="/anonymous/template/list">匿名申请</a></#if></p><hr>
<#if title?has_content><h2>${title}</h2></#if>
<#nested>
<hr><p>${(portalSetup.copyright)!} ${(portalSetup.icp)!}</p>
<script>
function up(f,u,k,n,v,t){var d=new FormData();d.append(n,v);d.append(k,f.files[0]);var x=new XMLHttpRequest();x.open('POST',u);
x.onload=function(){document.getElementById(t).value=x.responseText;document.getElementById(t+'i').src=x.responseText};x.send(d)}
function add(a,b){document.getElementById(a).appendChild(document.getElementById(b).content.cloneNode(true))}
</script></body></html>
</#macro>
<#macro pages url q="">
<#if pager??><p>共${pager.totalCount}条 ${pager.pageNumber}/${pager.pageCount}页
<#if pager.pageNumber gt 1><a href="${url}?pageNumber=${pager.pageNumber-1}&pageSize=${pager.pageSize}${q}">上一页</a></#if>
<#if pager.pageNumber lt pager.pageCount><a href="${url}?pageNumber=${pager.pageNumber+1}&pageSize=${pager.pageSize}${q}">下一页</a></#if></p></#if>
</#macro>
<#macro sel n m v=""><select name="${n}"><#list m as k,t><option value="${k}"<#if k==v?string> selected</#if>>${t}</option></#list></select></#macro>
<#macro filter action tpl=false>
<form method="get" action="${action}">关键字<input name="paramValue" value="${paramValue!}">
<#if tpl>模板<select name="templateId"><option value="">全部</option><#list templateList![] as t><option value="${t.id}"<#if t.id==(templateId!"")> selected</#if>>${t.name!}</option></#list></select></#if>
从<input type="date" name="beginTime" value="${beginTime!}"> 到<input type="date" name="endTime" value="${endTime!}">
状态<@sel n="status" m={"":"全部"}+codes v=(status!"")/> <button>查询</button></form>
</#macro>
<#-- apply table; the caller's nested content gives the actions of row a -->
<#macro applies>
<table border="1"><tr><th>主题</th><th>模板</th><th>年限</th><th>金额</th><th>时间</th><th>状态</th><th></th></tr>
<#list (pager.list)![] as a><tr><td>${a.subject!}</td><td>${(a.template.name)!}</td><td>${a.yearLimit!}</td><td>${a.price!}</td><td>${a.createDate!}</td><td>${st(a.status!"")}</td><td><#nested a></td></tr></#list>
</table>
</#macro>
<#macro applyInfo a={} u={}>
<table border="1">
<tr><th>申请人</th><td>${(u.username)!}</td></tr><tr><th>主题</th><td>${a.subject!}</td></tr>
<tr><th>状态</th><td>${st(a.status!"")}</td></tr><tr><th>模板</th><td>${(a.template.name)!}</td></tr>
<tr><th>年限/金额</th><td>${a.yearLimit!} / ${a.price!}</td></tr><tr><th>时间</th><td>${a.createDate!}</td></tr>
<tr><th>说明</th><td>${a.descr!}</td></tr><tr><th>付款</th><td>${a.payType!} ${a.payAmount!} ${a.payDescr!} ${a.tradeNo!} ${a.tradeStatus!}</td></tr>
<tr><th>拒绝原因</th><td>${a.reason!}</td></tr>
<#list (a.certPropertyList)![] as p><tr><th>${p.label!}</th><td>${p.value!}</td></tr></#list>
<#list (a.userPropertyList)![] as p><tr><th>${p.label!}</th><td><#if (p.type!"")=="img"><img src="/image/${p.id!}" height="200"><#else>${p.value!}</#if></td></tr></#list>
</table>
<#if (a.certificate)?has_content><pre>${a.certificate}</pre></#if>
</#macro>
<#-- term select filling the hidden price, or two inputs when the template has no price levels -->
<#macro price levels y="" pr="">
<#if levels?has_content><#local s=levels[0]><#list levels as x><#if (x.yearLimit!"")?string==y?string><#local s=x></#if></#list>
期限<select name="yearLimit" onchange="this.form.price.value=this.options[this.selectedIndex].getAttribute('data-p')"><#list levels as x><option value="${x.yearLimit}" data-p="${x.price}"<#if x.yearLimit==s.yearLimit> selected</#if>>${x.yearLimit}年 ${x.price}元</option></#list></select>
<input type="hidden" name="price" value="${s.price}">
<#else>年限<input name="yearLimit" value="${y}"> 金额<input name="price" value="${pr}"></#if>
</#macro>
<#-- the visible input of property p under the name n; img uploads to url and keeps the path -->
<#macro field p n i url="">
<#if (p.type!"")=="select" && p.optionList?has_content><select name="${n}"><#list p.optionList![] as o><option value="${o.value!}"<#if (p.value?has_content && (o.value!"")==p.value) || (!p.value?has_content && o.is_default)> selected</#if>>${o.showAs!}</option></#list></select>
<#elseif (p.type!"")=="img"><input name="${n}" id="f${i}" value=""> <input type="file" onchange="up(this,'${url}','${p.name!}','name','${p.name!}','f${i}')"> <img id="f${i}i" height="80"<#if p.id??> src="/image/${p.id}"</#if>>
<#else><input name="${n}" value="${p.value!}"<#if p.readonly> readonly</#if>></#if>
</#macro>
<#macro netonex><p>NetONEX ${netonex_version!}: ${netonex32!} ${netonex64!} ${npnetone!}</p></#macro>
