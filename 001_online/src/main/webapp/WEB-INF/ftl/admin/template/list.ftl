<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="证书模板">
<p><a href="/admin/template/add">新增模板</a></p>
<table border="1"><tr><th></th><th>名称</th><th>状态</th><th>模式</th><th>CA</th><th>CA序列号</th><th></th></tr>
<#list (pager.list)![] as t><tr><td><img src="/showImage/${t.id}" height="40"></td><td>${t.name!}</td>
<td>${((t.status!0)==1)?then("有效","无效")}</td><td>${((t.mode!1)==0)?then("默认","普通")}</td><td>${(t.ra.ca.certCn)!}</td>
<td><#if (t.ra.ca.certSn)?has_content>${toHex(t.ra.ca.certSn)}</#if></td>
<td><a href="/admin/template/${t.id}/edit">编辑</a> <a href="/admin/template/${t.id}/export">导出</a> <a href="/admin/template/${t.id}/json">JSON</a> <a href="/admin/template/cert/list?templateId=${t.id}">申请</a></td></tr></#list></table>
<@l.pages url="/admin/template/list"/>
</@l.page>
