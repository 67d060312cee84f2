<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="管理员">
<table border="1"><tr><th>账号</th><th>状态</th><th></th></tr>
<#list (pager.list)![] as u><tr><td>${u.username!}</td><td>${((u.status!0)==800)?then("禁用","正常")}</td><td>
<#if u.id != (userId!"")><a href="/admin/admin/${u.id}/cancel">取消管理员</a>
<#if (u.status!0)==800><a href="/admin/admin/${u.id}/enabled?status=0">启用</a><#else><a href="/admin/admin/${u.id}/enabled?status=800">禁用</a></#if></#if>
</td></tr></#list></table>
<@l.pages url="/admin/admin/list"/>
<p><a href="/admin/admin/query">从用户中设置管理员</a></p>
<h3>用证书添加管理员</h3>
<@l.netonex/>
<p><a href="/random/number" target="_blank">取随机数</a>，用新管理员的证书签名；答复 1 为成功。</p>
<form method="post" action="/admin/initialize">
<p>签名<br><textarea name="signature" rows="3" cols="80"></textarea></p>
<p>证书<br><textarea name="certValue" rows="6" cols="80"></textarea></p>
<button>添加</button></form>
</@l.page>
